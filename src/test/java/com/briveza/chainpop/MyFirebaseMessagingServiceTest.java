/*
 * Checks how incoming push messages become notifications. A saved login gives the vendor code and
 * company name, the service posts on a channel whose id and name come from them, and tapping the
 * notification opens PushAlarmActivity with the title prefixed by the company name. Data messages,
 * notification-only messages and a second message that follows a first are all checked through the
 * same tap helper.
 */
package com.briveza.chainpop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFirebaseMessagingServiceTest extends AppTest {
    private NotificationManager notifications;

    @Before
    public void savedLogin() {
        // commit writes the preferences synchronously, so the service can read the vendor and name
        // as soon as it runs.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("vendor_cd", "1001").putString("jasa_name", "한빛유통").commit();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The one notification posted, on the vendor's channel; its tap opens this alarm screen. */
    private PushAlarmActivity tap() {
        // The channel id joins a fixed prefix with the vendor code, so vendor 1001 gives
        // picsave_1001, and the channel is named after the company.
        assertEquals("한빛유통", notifications.getNotificationChannel("picsave_1001").getName().toString());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("picsave_1001", posted.getChannelId());
        assertEquals("한빛유통", posted.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, so the
        // tap can be replayed without the system.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        return start(PushAlarmActivity.class, open);
    }

    private static String text(PushAlarmActivity alarm, int id) {
        return ((TextView) alarm.findViewById(id)).getText().toString();
    }

    @Test
    public void dataMessageIsNotifiedAndItsTapShowsTitleAndBody() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("chainpop@fcm.googleapis.com").addData("title", "배송 변경").addData("body", "C002는 내일 배송").build());
        PushAlarmActivity alarm = tap();
        // The alarm title puts the company name in brackets, followed by two spaces and the
        // message title.
        assertEquals("[ 한빛유통 ]  배송 변경", text(alarm, R.id.textTitle));
        assertEquals("C002는 내일 배송", text(alarm, R.id.textMessage));
    }

    @Test
    public void notificationOnlyMessageIsNotifiedTheSameWay() {
        Bundle message = new Bundle();
        // The gcm.n.* keys give the RemoteMessage a notification payload instead of data, which is
        // the other kind of message the service must handle.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "공지");
        message.putString("gcm.n.body", "오늘은 3시 마감");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        PushAlarmActivity alarm = tap();
        assertEquals("[ 한빛유통 ]  공지", text(alarm, R.id.textTitle));
        assertEquals("오늘은 3시 마감", text(alarm, R.id.textMessage));
    }

    @Test
    public void laterMessagesTapShowsItsOwnTitleAndBody() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("chainpop@fcm.googleapis.com").addData("title", "첫 알림").addData("body", "먼저 온 내용").build());
        // tap reads the first posted notification, so this passes only if its tap opens the later
        // message's title and body.
        service.onMessageReceived(new RemoteMessage.Builder("chainpop@fcm.googleapis.com").addData("title", "배송 변경").addData("body", "나중에 온 내용").build());
        PushAlarmActivity alarm = tap();
        assertEquals("[ 한빛유통 ]  배송 변경", text(alarm, R.id.textTitle));
        assertEquals("나중에 온 내용", text(alarm, R.id.textMessage));
    }
}
