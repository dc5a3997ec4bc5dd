/*
 * Single result callback used across the SDK: a code plus a JSON message.
 */
package com.DalreRio.sdk.statistics.interf;

import org.json.JSONObject;

public interface DalrerioSdkCallback {
    void onFinished(int code, JSONObject msg);
}
