/*
 * Test base that starts a Robolectric activity before each test. It sets that activity as Unity's
 * current activity, calls Initialize, and idles so the setup finishes. Subclasses read the
 * plug-in's log lines under its tag, and the subset marked as sent to Unity, to check results.
 */
package com.prilerio.umt.androidnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the plug-in as Unity does: Unity's activity, then UMT_AndroidNative.Initialize.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class UnityHost
{
    protected static final String GAME_OBJECT = "NativeBridge";

    /**
     * The log prefix UMT_AndroidNative writes before each message it sends to Unity.
     */
    private static final String SENDING = "[Core Instance] Sending message ";

    protected ActivityController< Activity > m_Controller;
    protected Activity m_Activity;

    @Before
    public void InitializeOnUnitysActivity()
    {
        m_Controller = Robolectric.buildActivity( Activity.class ).setup();
        m_Activity = m_Controller.get();
        // Must be set before Initialize, which attaches to the current activity.
        UnityPlayer.currentActivity = m_Activity;

        UMT_AndroidNative.Initialize( GAME_OBJECT );
        // Runs the work Initialize queued on the main looper, so the singleton exists before any
        // test uses it.
        Idle();
    }

    protected static void Idle()
    {
        // Runs the tasks queued on the main looper without moving the test clock.
        shadowOf( Looper.getMainLooper() ).idle();
    }

    /**
     * Every message that the plug-in has logged under its tag.
     */
    protected static List< String > Logged()
    {
        List< String > messages = new ArrayList< String >();

        // Collects the messages logged under the plug-in's tag, oldest first.
        for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( UMT_AndroidNative.PLUGIN_TAG ) )
        {
            messages.add( item.msg );
        }

        return messages;
    }

    /**
     * What UMT_AndroidNative has logged as sent to Unity, each as "Method to GameObject with result R".
     */
    protected static List< String > SentToUnity()
    {
        List< String > messages = new ArrayList< String >();

        for ( String message : Logged() )
        {
            if ( message.startsWith( SENDING ) )
            {
                // Keeps only the text after the prefix, in the form "Method to GameObject with
                // result R".
                messages.add( message.substring( SENDING.length() ) );
            }
        }

        return messages;
    }
}
