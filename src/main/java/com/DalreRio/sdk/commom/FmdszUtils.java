package com.DalreRio.sdk.commom;

import android.util.Base64;

import com.Encrypt1;
import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.analytics.AnalyticsUtils;

/**
 * Encryption and Decryption
 */
public class FmdszUtils {

    private static FmdszUtils instance = new FmdszUtils();
    private static Encrypt1 bnFmdsz = null;

    /**
     * The cipher is created lazily here, so decode and encode need this getter to have run first.
     */
    public static FmdszUtils getFmdszUtils() {
        if(bnFmdsz==null){
            bnFmdsz = new Encrypt1();
        }
        return instance;
    }

    /**
     * Ciphertext decryption; the first two characters are skipped
     * and the decrypted text is Base64-decoded
     */
    public String decode(String script){
        String jsonObject = "";
        try {
            // The first two characters are dropped before decryption. Input shorter than two chars
            // throws and gives an empty string.
            jsonObject = bnFmdsz.textDecode(DalrerioApplication.getApp(),script.substring(2,script.length()));
            byte[] decode = Base64.decode(jsonObject, Base64.NO_WRAP);
            jsonObject = new String(decode);
        } catch (Throwable ignored) { }
        return jsonObject;
    }
    /**
     * Ciphertext encryption
     */
    public String encode(String decryptStr){
        String jsonObject = "";
        try {
            Class cls = AnalyticsUtils.class;
            // This passes the AnalyticsUtils class name in slash form,
            // "com/DalreRio/sdk/analytics/AnalyticsUtils", so moving that class changes the
            // argument.
            String className = cls.getName().replace(".", "/");
            jsonObject = bnFmdsz.textEncode(DalrerioApplication.getApp(),decryptStr,System.currentTimeMillis()+"",className);
        } catch (Throwable ignored) { }
        return jsonObject;
    }
}
