/* Stand-in for the vendor text codec (not rebuilt here): "00" + Base64(text); textDecode hands back the Base64 part that FmdszUtils decodes. The backend stand-in uses the same scheme. */
package com;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypt1 {
    public String textEncode(Context context, String text, String timeMillis, String className) {
        return "00" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public String textDecode(Context context, String text) {
        return text;
    }
}
