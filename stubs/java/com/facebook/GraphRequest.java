/* Stand-in for the Facebook SDK's GraphRequest (social service, not rebuilt here): "me" and "me/friends" are answered
   from this process; FRIENDS holds each app-local user id's friend ids (filled by the host or a test). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphRequest {
    public static final Map<String, List<String>> FRIENDS = new ConcurrentHashMap<>();
    private final AccessToken accessToken;
    private final GraphJSONArrayCallback arrayCallback;
    private final GraphJSONObjectCallback objectCallback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback arrayCallback, GraphJSONObjectCallback objectCallback) {
        this.accessToken = accessToken;
        this.arrayCallback = arrayCallback;
        this.objectCallback = objectCallback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The request runs on the main looper here, unlike the Facebook SDK, which runs it on a
        // background executor.
        new Handler(Looper.getMainLooper()).post(this::execute);
    }

    private void execute() {
        try {
            if (objectCallback != null) {
                Profile profile = Profile.getCurrentProfile();
                // Any "fields" parameter is ignored, unlike the Graph API, which answers with the
                // fields asked for; here the answer carries the id and, when a profile is set, the
                // name.
                JSONObject me = new JSONObject().put("id", accessToken.getUserId()).put("name", profile == null ? null : profile.getName());
                objectCallback.onCompleted(me, new GraphResponse(me.toString(), null));
            } else if (!accessToken.getPermissions().contains("user_friends")) {
                arrayCallback.onCompleted(null, new GraphResponse(null, "permission user_friends not granted"));
            } else {
                JSONArray friends = new JSONArray();
                List<String> ids = FRIENDS.get(accessToken.getUserId());
                int limit = Integer.parseInt(parameters.getString("limit", "25"));
                for (int i = 0; ids != null && i < ids.size() && i < limit; i++) {
                    friends.put(new JSONObject().put("id", ids.get(i)));
                }
                arrayCallback.onCompleted(friends, new GraphResponse(friends.toString(), null));
            }
        } catch (Exception e) {
            if (objectCallback != null) objectCallback.onCompleted(null, new GraphResponse(null, e.toString()));
            else arrayCallback.onCompleted(null, new GraphResponse(null, e.toString()));
        }
    }
}
