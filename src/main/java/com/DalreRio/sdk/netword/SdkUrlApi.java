/*
 * Holds the scheme, domains and endpoint paths used by the network layer. Paths in URL carry no
 * host, while the event and whitelist URLs are absolute and built from HTTP and SDK_DOMAIN.
 */
package com.DalreRio.sdk.netword;

public final class SdkUrlApi {
    /**
     * These fields are mutable, but the absolute URLs in URL read them only once, when URL is
     * initialized, so changing them later leaves those URLs unchanged.
     */
    public static String HTTP = "https://";
    public static String SDK_DOMAIN = "www.sdk-host.example";
    public static String GAME_DOMAIN = "";
    public static String SDK_PRIVACY = "https://www.sdk-host.example/index/privacy/";

    public static final class URL {
        public static final String TOKEN_LOGIN = "/sdk/user/token"; //游戏登录接口（token方式）
        public static final String REQUEST_G_ORDER = "/sdk/api/request"; //向游戏方申请订单号
        public static final String RESPONSE_G_ORDER = "/sdk/api/response/100"; //请求GORDER验证回调
        public static final String PRODUCT_TYPE = "/sdk/api/product"; //获取商品类型列表
        public static final String GET_TIME = "/proxygo/sdk/api/getTime"; //获取当前时间戳
        public static final String USER_INFO = "/sdk/user/info"; //查询游戏用户信息
        public static final String BIND_PUSH = "/sdk/user/bind"; //绑定推送token
        public static final String GET_STORAGE_URL = "/proxygo/sdk/user/storage"; //存储游戏云存档
        public static final String FINIS_ORDER = "/sdk/api/modNotify"; //通知游戏订单已经完成
        public static final String LEADERBOARD_QUERY = "/proxygo/sdk/leaderboard/query"; //获取排行榜数据
        public static final String UPDATE_USERINFO = "/proxygo/sdk/leaderboard/user"; //更新排行榜用户信息
        public static final String GET_INVITES = "/sdk/user/getInvites"; //获取邀请列表（邀请）
        public static final String VALID_INVITE = "/sdk/user/validInvite";   //验证邀请码是否有效（被邀请）
        public static final String GET_INVITES_INFO = "/sdk/user/inviteInfo";   //邀请奖励信息

        public static final String START_EVENT = HTTP + SDK_DOMAIN + "/flowsdk/start";   //开始事件
        public static final String AD_EVENT = HTTP + SDK_DOMAIN + "/flowsdk/ad";   //广告事件
        public static final String IMP_EVENT = HTTP + SDK_DOMAIN + "/flowsdk/event";   //SDK事件
        public static final String DEF_EVENT = HTTP + SDK_DOMAIN + "/flowapp/event";   //应用事件

        public static final String WHITE_DEVICES =  HTTP + SDK_DOMAIN + "/sdk/api/checkWhiteDevice";   //判断是否为白名单设备
    }
}
