/*
 * Holds strings shared by the web view classes: command names matched against element 1 of an
 * intercepted command, external intent kinds, URL schemes, and the user-agent marker.
 */
package com.DalreRio.sdk.ui.webview;

public class BnConstant {
    public static final String FLY_WEB = "fly";
    public static final String GO_WEB = "go";
    public static final String CLOSE_WEB = "pclose";
    public static final String CHGPWD_WEB = "chgpwd";
    public static final String COPY_WEB = "copy";
    public static final String INVITE_FB = "invite_fb";
    public static final String SHARE_FB = "share_fb";
    public static final String SHARE_KAKAO = "share_kakao";
    public static final String INPUT_TEXT = "itext";
    public static final String WEIXIN = "weixin";
    public static final String UNKNOWN = "unknown";
    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    public static final String INTERCEPT= "f23ed13e";
}
