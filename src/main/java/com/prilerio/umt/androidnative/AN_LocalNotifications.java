/*
 * Schedules and cancels local notifications that AN_LocalNotifications_Publisher delivers later as
 * broadcasts. CreateNotificationChannel records the channel ID and, on Android O and later,
 * registers the channel with lights and vibration. CreateNotification builds the Notification
 * right away, packs it with its ID into a broadcast intent and sets an alarm for the delay.
 * CancelNotification rebuilds a matching broadcast intent to remove that alarm. The notification
 * ID is also the pending intent's request code, which links a scheduled alarm to its cancellation.
 */
package com.prilerio.umt.androidnative;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AN_LocalNotifications extends ANFeature
{
    private static final String FEATURE_NAME = "LocalNotifications";

    private String m_ChannelID;

    private NotificationChannel m_Channel;

    /**
     * Opaque white, used as the channel's LED color.
     */
    private final static int LED_COLOR = 0xFFFFFFFF;

    // Wait 200 milliseconds, vibrate for 200 milliseconds, pause for 200 milliseconds
    private final static long[] VIBRATION_PATTERN = new long[] { 200, 200, 200 };

    public AN_LocalNotifications( int _FeatureCode )
    {
        super( _FeatureCode, FEATURE_NAME );

    }

    public void CreateNotificationChannel( String _ChannelID, String _ChannelName, String _ChannelDescription )
    {
        if ( m_Channel == null )
        {
            // On O and later, only the first call takes effect because m_Channel is then non-null.
            // Below O, m_Channel stays null, so each call just replaces the stored ID.
            m_ChannelID = _ChannelID;

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                NotificationManager notificationManager = (NotificationManager) GetContext().getSystemService( Context.NOTIFICATION_SERVICE );
                m_Channel = new NotificationChannel( _ChannelID, _ChannelName, NotificationManager.IMPORTANCE_DEFAULT );
                m_Channel.setDescription( _ChannelDescription );
                m_Channel.enableLights( true );
                m_Channel.setLightColor( LED_COLOR );
                m_Channel.enableVibration( true );
                m_Channel.setVibrationPattern( VIBRATION_PATTERN );
                notificationManager.createNotificationChannel( m_Channel );
            }
        }
    }

    public void CreateNotification( int _NotificationID, String _Title, String _Body, String _SmallIcon, String _Icon, int _DelayInSeconds )
    {
        Context context = GetContext();

        Resources resources = context.getResources();

        // getIdentifier returns 0 when the app package has no drawable with that name.
        int smallIconId = resources.getIdentifier( _SmallIcon, "drawable", context.getPackageName() );
        Log.d( UMT_AndroidNative.PLUGIN_TAG, "Found a smallIcon with id" + smallIconId );
        // decodeResource yields null when the icon can't be found or decoded, and a null large
        // icon is skipped below.
        Bitmap largeIcon = BitmapFactory.decodeResource( resources, resources.getIdentifier( _Icon, "drawable", context.getPackageName() ) );
        Log.d( UMT_AndroidNative.PLUGIN_TAG, "Found a largeIcon with bitmap" + largeIcon );
        Log.d( UMT_AndroidNative.PLUGIN_TAG, "Trying to build a notification" );

        // Tapping the notification opens the app's launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        PendingIntent pendingIntent = PendingIntent.getActivity( context,
            0,
            intent,
            0  );

        // This uses the ID stored by CreateNotificationChannel, so that method should run first.
        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, m_ChannelID )
            .setContentTitle( _Title )
            .setContentText( _Body )
            .setContentIntent( pendingIntent );

            // From O on, vibration is set on the channel
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
            {
                builder.setVibrate( VIBRATION_PATTERN );
            }

            if ( smallIconId != 0 )
            {
                Log.d( UMT_AndroidNative.PLUGIN_TAG, "Adding small icon" );
                builder = builder.setSmallIcon( smallIconId );
            }
            else
            {
                Log.e( UMT_AndroidNative.PLUGIN_TAG, "No small icon found, notification FAILED" );
            }

            if ( largeIcon != null )
            {
                Log.d( UMT_AndroidNative.PLUGIN_TAG, "Adding large icon" );
                builder = builder.setLargeIcon( largeIcon );
            }

        Log.d( UMT_AndroidNative.PLUGIN_TAG, "Building..." );
        Notification notification = builder.build();
        Log.d( UMT_AndroidNative.PLUGIN_TAG, " done!" );

        Log.d( UMT_AndroidNative.PLUGIN_TAG, " Intent creation..." );
        Intent notificationIntent = new Intent( context, AN_LocalNotifications_Publisher.class );
        notificationIntent.putExtra( AN_LocalNotifications_Publisher.NOTIFICATION_ID, _NotificationID );
        notificationIntent.putExtra( AN_LocalNotifications_Publisher.NOTIFICATION, notification );
        Log.d( UMT_AndroidNative.PLUGIN_TAG, "done!" );

        Log.d( UMT_AndroidNative.PLUGIN_TAG, "Pending intent..." );
        // With FLAG_UPDATE_CURRENT and the ID as request code, scheduling the same ID again
        // replaces the pending intent's extras, and the new alarm replaces the old one instead of
        // adding a second.
        PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast( context, _NotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        Log.d( UMT_AndroidNative.PLUGIN_TAG, "done!" );

        // Multiplying by 1000L keeps the math in long. For example, a delay of 90 gives
        // elapsedRealtime + 90000 ms. Elapsed realtime counts from boot, so clock changes don't
        // move the alarm, and the WAKEUP type wakes the device to deliver it.
        long futureInMillis = SystemClock.elapsedRealtime() + _DelayInSeconds * 1000L;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingBroadcastIntent );

        Log.d( UMT_AndroidNative.PLUGIN_TAG, "Scheduled a notification in " + _DelayInSeconds + " seconds" );
    }

    public void CancelNotification( int _NotificationID )
    {
        Context context = GetContext();
        Intent notificationIntent = new Intent( context, AN_LocalNotifications_Publisher.class );

        // Extras play no part in matching pending intents, so this bare intent with the same
        // component and request code matches the one CreateNotification scheduled.
        PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast( context, _NotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        alarmManager.cancel( pendingBroadcastIntent );

        Log.d( UMT_AndroidNative.PLUGIN_TAG, "Canceled notification with ID " + _NotificationID );
    }


}
