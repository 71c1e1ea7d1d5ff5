// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers "me" from the account that FacebookSdk
// signs in, with no network call.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        FacebookSdk.post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = me();
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse me() {
        String[] account = FacebookSdk.account();
        // A token whose user id or token string differs from the signed-in account's fails here,
        // without asking any server.
        if (accessToken == null || account == null || !accessToken.getUserId().equals(account[0])
                || (account[3] != null && !account[3].equals(accessToken.getToken()))) {
            return new GraphResponse(null, new FacebookRequestError(
                    "An active access token must be used to query information about the current user."));
        }
        // Without a fields parameter only id and name come back, the Graph API's default for me.
        String fields = parameters.getString("fields", "id,name");
        JSONObject json = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) json.put("id", account[0]);
                else if (field.equals("name")) json.putOpt("name", account[1]);
                else if (field.equals("email") && accessToken.getPermissions().contains("email"))
                    json.putOpt("email", account[2]);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(json, null);
    }
}
