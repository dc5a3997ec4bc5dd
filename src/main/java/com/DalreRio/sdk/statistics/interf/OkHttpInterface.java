/*
 * Adapts OkHttp's Callback to a pair of abstract methods, onSuccess and onFailure. onResponse
 * reads the body according to type: "img" decodes a Bitmap, "get" returns raw bytes, and any other
 * value returns a String. Non-2xx responses and read errors go to onFailure with a readable
 * message. Call setType before the request is enqueued, since type is read when the response
 * arrives.
 */
package com.DalreRio.sdk.statistics.interf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkHttpInterface implements Callback {
    private String type = "";

    public interface CallBack {
        void onSuccess(int code, Call call, Response response, Object data);

        void onFailure(int code, Call call, String errMsg);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            // -1 marks a failure with no HTTP status. An exception message of "timeout" selects
            // the connection-timeout text, any other non-empty message selects the
            // server-request-failed text, and an empty or null message gives only the base
            // network-error text. Throws from the subclass's onFailure are swallowed.
            onFailure(-1, call, !TextUtils.isEmpty(e.getMessage()) ? "网络异常" + " , " + (e.getMessage().equals("timeout") ? "连接超时" : "请求服务器失败") : "网络异常");
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The try also covers the subclass's onSuccess. A throw there is routed to onFailure, so a
        // subclass can see onFailure after its onSuccess has started.
        try {
            if (response.isSuccessful()) {
                if (type.equals("img")) {
                    InputStream is = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    onSuccess(response.code(), call, response, bitmap);
                } else if (type.equals("get")) {
                    byte[] mbyte = response.body().bytes();
                    onSuccess(response.code(), call, response, mbyte);
                } else {
                    onSuccess(response.code(), call, response, response.body().string());
                }
            } else {
                // Statuses outside 200–299 carry the real HTTP code and OkHttp's status message to
                // onFailure.
                String errMsg = "服务器异常" + " , " + response.message();
                onFailure(response.code(), call, errMsg);
            }
        } catch (Throwable e) {
            // A body that cannot be read, such as a connection dropped mid-transfer, is a network
            // failure.
            onFailure(call, new IOException(e));
        }
    }

    public abstract void onFailure(int statusCode, Call call, String errMsg);

    public abstract void onSuccess(int statusCode, Call call, Response response, Object result);

    public void setType(String string) {
        type = string;
    }

    /**
     * Reads the stream to its end in 1 KB chunks and returns every byte. The caller still owns the
     * stream and must close it.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) != -1) {
            byteStream.write(buf, 0, len);
        }
        byteStream.close();
        return byteStream.toByteArray();
    }

}
