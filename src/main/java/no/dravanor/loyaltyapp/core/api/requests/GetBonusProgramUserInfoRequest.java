/*
 * Reads the signed-in user's bonus program record with a GET, returned as UserInfoRRO. It uses the
 * bare constructor, so the default gateway and authentication are never applied. The bonus program
 * gateway, the formatted path and the bonus program client are set here instead, with the user id
 * read from Authenticator at construction.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.Authenticator;
import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.UserInfoRRO;

public class GetBonusProgramUserInfoRequest extends AbstractRequest<UserInfoRRO> {

    public static final String PATH = "/bonusprogram/dsafe/%s/user/%s";

    public GetBonusProgramUserInfoRequest(ResponseListener<UserInfoRRO> onResponse, Response.ErrorListener onError) {
        super(UserInfoRRO.class);
        String endpoint = String.format(PATH, AppConfig.bonusProgramId, Authenticator.getInstance().getUserId());
        builder.setEndpoint(Request.Method.GET, AppConfig.apiBonusProgramGateway.concat(endpoint));
        builder.selectBonusProgramClient();
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }
}
