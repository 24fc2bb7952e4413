/*
 * Deletes one of the signed-in user's bonus program cards with an HTTP DELETE on the bonus program
 * gateway, using the bonus program client. The path is filled in order with the configured bonus
 * program id, the user id from Authenticator and cardId. This gives the cards path used by
 * GetBonusProgramCardsRequest with the card id appended.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.Authenticator;
import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

public class RemoveBonusCardRequest extends AbstractRequest<RemoveBonusCardRequest.ResponseModel> {

    public static final String PATH = "/bonusprogram/dsafe/%s/user/%s/cards/%s";

    public RemoveBonusCardRequest(String cardId, ResponseListener<ResponseModel> onResponse, Response.ErrorListener onError) {
        super(ResponseModel.class);
        String endpoint = String.format(PATH, AppConfig.bonusProgramId, Authenticator.getInstance().getUserId(), cardId);
        builder.setEndpoint(Request.Method.DELETE, AppConfig.apiBonusProgramGateway.concat(endpoint));
        builder.selectBonusProgramClient();
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }

    // No fields are read from this response
    public static class ResponseModel extends AbstractRRO {

    }
}
