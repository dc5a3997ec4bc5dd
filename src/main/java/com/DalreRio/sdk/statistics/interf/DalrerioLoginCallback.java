/*
 * Callback for login and charge results, each given as a code plus a JSON message.
 */
package com.DalreRio.sdk.statistics.interf;

import org.json.JSONObject;

public interface DalrerioLoginCallback {
    void onLoginFinished(int code, JSONObject msg);

    void onChargeFinished(int code, JSONObject msg);
}
