/* Stand-in for Firebase Performance Monitoring's OkHttp wrapper (Google service, not rebuilt here): no
   tracing; the call is handed to OkHttp as is. */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
