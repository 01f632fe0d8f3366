package com.prilerio.umt.androidnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does Unity's part, and no more: Unity's activity starts the plug-in, a script asks a question
 * through a two-button dialog, and the player presses "Yes". The stand-in UnityPlayer prints the
 * message that Unity's GameObject would receive. Run with: mvn -q test -Dtest=UnityExample
 */
@RunWith( RobolectricTestRunner.class )
public class UnityExample
{
    @Test
    public void run()
    {
        // This must be set before Initialize, which attaches the plug-in to this activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity( Activity.class ).setup().get();
        UMT_AndroidNative.Initialize( "NativeBridge" );
        // Runs the queued main-thread work, such as attaching the fragment, before the plug-in is
        // used.
        shadowOf( Looper.getMainLooper() ).idle();

        UMT_AndroidNative.Instance.Dialogs().DisplayTwoButtonDialog( "Save", "Save your progress?", "Yes", "No" );

        ( (AlertDialog) ShadowDialog.getLatestDialog() ).getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
    }
}
