/*
 * Receives Firebase Cloud Messaging callbacks. Messages that carry a notification with a non-empty
 * title and body are reposted as local notifications through FlowFirebaseMessageUtil, and a
 * refreshed token is forwarded to its setToken. The other callbacks only log.
 */
package com.DalreRio.sdk.push;

import android.text.TextUtils;

import com.DalreRio.sdk.commom.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class Flow_FirebaseMessageService extends FirebaseMessagingService {
    private static final String TAG = "[Flow_FirebaseMessageService]";

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        LogUtil.d(TAG + " 在FCM服务器 删除了 挂起的 消息");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        //handle the notification message
        try {
            // This is null for data-only messages, which then get no local notification.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                LogUtil.d(TAG + " 接收到 推送信息 Title : " + notification.getTitle() + " , Body : " + notification.getBody() + " , ChannelID : " + notification.getChannelId());

                // Both fields must be non-empty, so a message with a title but no body shows
                // nothing.
                if (!TextUtils.isEmpty(notification.getTitle()) && !TextUtils.isEmpty(notification.getBody())) {
                    // The application context is passed so the shared NotificationUtils is not
                    // tied to this service's lifetime.
                    FlowFirebaseMessageUtil.getInstance().sendNotification(getApplicationContext(), notification.getTitle(), notification.getBody());
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG + " onMessageReceived", e);
        }


        //handle the data message
        try {
            // This second block only logs, and any exception thrown in it is discarded.
            LogUtil.d(TAG + "From: " + remoteMessage.getFrom());
            if (remoteMessage.getData().size() > 0) {
                LogUtil.d(TAG + "Message data payload: " + remoteMessage.getData());
            }

            if (remoteMessage.getNotification() != null) {
                LogUtil.d(TAG + "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        } catch (Throwable e) {
        }

    }


    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);

        LogUtil.d(TAG + "上游消息已成功发送到GCM连接服务器时调用 msgId :" + msgId);
    }

    @Override
    public void onNewToken(String tokenStr) {
        super.onNewToken(tokenStr);

        LogUtil.d(TAG + "更新了 Token : " + tokenStr);
        // Forwards the token right away; it is only uploaded once init has succeeded and login has
        // completed.
        FlowFirebaseMessageUtil.getInstance().setToken(tokenStr);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);

        LogUtil.d(TAG + "发送上游消息时发生错误时调用 msgId :" + msgId + ",exception:" + e.getMessage());
    }
}
