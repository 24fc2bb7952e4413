/*
 * Wraps a list of cards read from the items key. The list is created on first access, so getCards
 * and addCard never work on null.
 */
package no.dravanor.loyaltyapp.core.api.rro.bonus_program;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

public class CardListRRO extends AbstractRRO {

    @Expose
    private List<CardRRO> items;

    public void addCard(CardRRO card) {
        getCards().add(card);
    }

    public List<CardRRO> getCards() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
