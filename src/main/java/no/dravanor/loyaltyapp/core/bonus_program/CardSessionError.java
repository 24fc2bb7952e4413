/*
 * Holds a card session error value, and its ErrorTexts resolves a title and message from string
 * resources right away, so each instance holds plain strings and no Context.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.content.Context;

import no.dravanor.loyaltyapp.core.R;

public final class CardSessionError {


    CardSessionError(String value) {

        this.value = value;
    }
    final String value;


    public static final class ErrorTexts {

        ErrorTexts(int titleRes, int messageRes, Context context) {

            title = context.getString(titleRes);
            message = context.getString(messageRes);
        }
        final String title, message;

        /**
         * Builds the texts for a failed card session from the two matching string resources.
         */
        public static ErrorTexts createSessionError(Context context) {
            return new ErrorTexts(
                    R.string.bonus_program_card_session_error_title,
                    R.string.bonus_program_card_session_error_message,
                    context);
        }
    }
}
