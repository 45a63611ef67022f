/*
 * Feeds data-only messages straight into the app's messaging service while a freshly created user
 * is signed in, then inspects what the Robolectric notification manager recorded. signIn creates
 * the account and fetches the notification manager before each test, and signOut ends the session
 * afterwards. receive builds the message from a Bundle, leaving the title out when it is null, and
 * calls onMessageReceived on a service that Robolectric has created.
 */
package com.dalrofen.note_ify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.dalrofen.note_ify.service.MyFirebaseMessagingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Push messages for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private NotificationManager notifications;

    @Before
    public void signIn() {
        // Eight hex characters of a random UUID give about 4.3 billion distinct addresses, so
        // repeated runs don't reuse an account.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // isSuccessful() is checked with no wait, so the task must already be complete when
        // createUserWithEmailAndPassword returns.
        assertTrue(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "abc123").isSuccessful());
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void messageWithTitlePostsNotificationOpeningLaunchActivity() {
        receive("Hello", "com.dalrofen.note_ify.FirebasePushNotifications.TARGETNOTIFICATIONFEATURE");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        // The content intent is a PendingIntent, and its saved Intent names the activity that a
        // tap opens.
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutTitlePostsNothing() {
        receive(null, "com.dalrofen.note_ify.FirebasePushNotifications.TARGETNOTIFICATIONFEATURE");
        // A message without a title posts nothing at all, not even a notification with an empty
        // title.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    private static void receive(String title, String clickAction) {
        Bundle data = new Bundle();
        // A null title leaves the key absent rather than present with a null value.
        if (title != null) {
            data.putString("title", title);
        }
        data.putString("body", "Body");
        data.putString("click_action", clickAction);
        // create() runs the service's onCreate before the message is delivered.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }
}
