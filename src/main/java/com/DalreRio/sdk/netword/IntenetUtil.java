package com.DalreRio.sdk.netword;

/**
 * The user's API region as the server assigned it at login; "" until set. It gates the bind calls
 * and goes into invite codes, not into request hosts.
 */
public class IntenetUtil {
    private static String apiRegion = "";

    public static String getApiRegion() {
        return apiRegion;
    }

    public static void setApiRegion(String region) {
        apiRegion = region;
    }
}
