/*
 * Tests AN_LocalNotifications against the system services of the activity under test. The first
 * test checks that only the first notification channel is kept. The second follows a scheduled
 * alarm until it fires, the Publisher receives the broadcast, and a notification is posted. The
 * last two check that cancelling removes only the matching alarm and that an icon name that cannot
 * be resolved is logged.
 */
package com.prilerio.umt.androidnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

public class AN_LocalNotificationsTest extends UnityHost
{
    // A framework drawable: getIdentifier takes the full "package:type/name" form.
    private static final String SMALL_ICON = "android:drawable/star_on";

    /**
     * Reads the channels and posted notifications that the plug-in leaves on the activity's
     * NotificationManager.
     */
    private NotificationManager NotificationManager()
    {
        return m_Activity.getSystemService( NotificationManager.class );
    }

    /**
     * Wraps the activity's AlarmManager so its scheduled alarms can be inspected.
     */
    private ShadowAlarmManager Alarms()
    {
        return shadowOf( m_Activity.getSystemService( AlarmManager.class ) );
    }

    @Test
    public void OnlyTheFirstChannelIsCreated()
    {
        AN_LocalNotifications notifications = UMT_AndroidNative.Instance.LocalNotifications();

        notifications.CreateNotificationChannel( "rewards", "Rewards", "Daily rewards" );
        notifications.CreateNotificationChannel( "news", "News", "Game news" );

        List< NotificationChannel > channels = NotificationManager().getNotificationChannels();
        // The second CreateNotificationChannel call adds nothing, so the list still holds only the
        // "rewards" channel.
        assertEquals( 1, channels.size() );
        assertEquals( "rewards", channels.get( 0 ).getId() );
        assertEquals( "Rewards", channels.get( 0 ).getName() );
        assertEquals( "Daily rewards", channels.get( 0 ).getDescription() );
    }

    @Test
    public void ScheduledNotificationIsPostedWhenItsAlarmFires() throws Exception
    {
        AN_LocalNotifications notifications = UMT_AndroidNative.Instance.LocalNotifications();
        notifications.CreateNotificationChannel( "rewards", "Rewards", "Daily rewards" );

        // The id is 5 and the last argument is a delay in seconds; the check below expects 60 to
        // become 60000 ms.
        notifications.CreateNotification( 5, "Chest ready", "Come back for your reward", SMALL_ICON, "", 60 );

        // getNextScheduledAlarm removes the alarm it returns. A null peek right after proves that
        // only one alarm was scheduled.
        ScheduledAlarm alarm = Alarms().getNextScheduledAlarm();
        assertNull( Alarms().peekNextScheduledAlarm() );
        assertEquals( AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type );
        // The exact match depends on the test clock not moving between scheduling and this check;
        // nothing idles in between.
        assertEquals( SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime );

        // Firing the PendingIntent queues the broadcast. Idle then delivers it to
        // AN_LocalNotifications_Publisher, which posts the notification under id 5.
        alarm.operation.send();
        Idle();

        Notification posted = shadowOf( NotificationManager() ).getNotification( 5 );
        assertEquals( "Chest ready", posted.extras.getCharSequence( Notification.EXTRA_TITLE ).toString() );
        assertEquals( "Come back for your reward", posted.extras.getCharSequence( Notification.EXTRA_TEXT ).toString() );
        // The notification carries the channel created at the start of the test.
        assertEquals( "rewards", posted.getChannelId() );
    }

    @Test
    public void CancelRemovesTheAlarmOfThatIdOnly()
    {
        AN_LocalNotifications notifications = UMT_AndroidNative.Instance.LocalNotifications();
        notifications.CreateNotification( 5, "Chest ready", "Come back", SMALL_ICON, "", 60 );
        notifications.CreateNotification( 6, "Energy full", "Play again", SMALL_ICON, "", 120 );

        notifications.CancelNotification( 5 );

        List< ScheduledAlarm > alarms = Alarms().getScheduledAlarms();
        assertEquals( 1, alarms.size() );
        // The remaining alarm's request code is 6, the notification id. That is how cancelling id
        // 5 matched only the first alarm.
        assertEquals( 6, shadowOf( alarms.get( 0 ).operation ).getRequestCode() );
    }

    @Test
    public void MissingSmallIconIsReported()
    {
        // This name does not resolve to any drawable, so the notification is not built.
        UMT_AndroidNative.Instance.LocalNotifications().CreateNotification( 5, "Chest ready", "Come back", "no_such_icon", "", 60 );

        List< String > logged = Logged();
        assertTrue( logged.contains( "No small icon found, notification FAILED" ) );
        // Checks that the icon step was skipped, not just that the failure was logged.
        assertFalse( logged.contains( "Adding small icon" ) );
    }
}
