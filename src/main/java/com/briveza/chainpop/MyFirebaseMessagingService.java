/*
 * Turns each incoming push message into a system notification that opens PushAlarmActivity.
 * onMessageReceived reloads the vendor code and name from the "login" preferences into Apkinfo,
 * copies the title and body into fields, and calls sendNotification, which reads those fields. A
 * data payload takes precedence over a notification payload. A new token is only logged.
 */
package com.briveza.chainpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.briveza.chainpop.assist.Apkinfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM";

    /**
     * Set by onMessageReceived and read by sendNotification right after, so the two calls must run
     * in that order.
     */
    private String msgTitle = "";
    private String messageBody = "";

    @Override
    public void onNewToken(String mToken) {
        super.onNewToken(mToken);
        Log.w(TAG, "NEW_TOKEN received");
        sendRegistrationToServer(mToken);
    }

    /////////////////////////////////////////////////////////////////////
    // 푸쉬부분 푸시처리
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Reloads the stored vendor values, so the notification uses them even when no screen in
        // this process has set them.
        SharedPreferences pref = getSharedPreferences("login", Activity.MODE_PRIVATE);
        Apkinfo.mVendor = pref.getString("vendor_cd", ""); // 사용자 코드
        Apkinfo.mVendorName = pref.getString("jasa_name", ""); // 상호

        //Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "testMode:(fcm: background) ");
            msgTitle = remoteMessage.getData().get("title");
            messageBody = remoteMessage.getData().get("body");
            sendNotification();
            return;
        }

        //Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "testMode:(fcm: foreground) ");
            msgTitle = remoteMessage.getNotification().getTitle();
            messageBody = remoteMessage.getNotification().getBody();
            sendNotification();
        }
    }

    private void sendRegistrationToServer(String mToken) {
        Log.w(TAG, "testMode:(sendRegistrationToServer)");
    }

    @SuppressLint("LaunchActivityFromNotification")
    private void sendNotification() {
        // A missing title becomes a default, then gets the vendor name in front: name "A" and
        // title "T" give "[ A ]  T".
        if (msgTitle == null) msgTitle = "알림";
        msgTitle = "[ " + Apkinfo.mVendorName + " ]  " + msgTitle;
        Log.d(TAG, "testMode:(Title) " + msgTitle);
        Log.d(TAG, "testMode:(Body) " + messageBody);

        // 채널 ID에 사용자코드 추가
        String channelId = "picsave_" + Apkinfo.mVendor;

        // 알림 메시지 클릭시 PushAlarmActivity 이동
        Intent intent = new Intent(this, PushAlarmActivity.class);
        intent.putExtra("title", msgTitle);
        intent.putExtra("message", messageBody);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, and its extras
        // are replaced by the newest message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The visible title is the vendor name; the prefixed msgTitle reaches only the intent
        // extras.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.phone_transfer_icon_64px)
                .setContentTitle(Apkinfo.mVendorName)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Oreo 버전 이상에서는 알림시 NotificationChannel 이 사용되어야한다.
        NotificationChannel channel = new NotificationChannel(channelId, Apkinfo.mVendorName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        // The fixed id 0 makes each new notification replace the one before it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
