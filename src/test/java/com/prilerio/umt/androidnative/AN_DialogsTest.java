/*
 * Tests AN_Dialogs on the activity that UnityHost sets up. Each dialog is closed by pressing a
 * button or cancelling it. Each result is read back from the plug-in's "Sending message" log
 * lines. The tests also cover how the loader dialog is reused and how a rate request fails in a
 * test environment.
 */
package com.prilerio.umt.androidnative;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AN_DialogsTest extends UnityHost
{
    /**
     * The DialogInterface button constants are negative, so 0 never clashes with a real button.
     */
    private static final int CANCEL = 0;

    /**
     * Acts on the newest dialog only, so each Display call must be followed by exactly one Close.
     */
    private static void Close( int _Button )
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        if ( _Button == CANCEL )
        {
            dialog.cancel();
        }
        else
        {
            dialog.getButton( _Button ).performClick();
        }

        // Runs the queued main-looper work so that the dialog's callback is logged before the next
        // dialog opens.
        Idle();
    }

    /**
     * Builds the expected lines in the form SentToUnity leaves after removing the log prefix.
     */
    private static List< String > DialogCallbacks( String... _Results )
    {
        List< String > messages = new ArrayList< String >();

        for ( String result : _Results )
        {
            messages.add( "DialogCallback to " + GAME_OBJECT + " with result " + result );
        }

        return messages;
    }

    @Test
    public void EachButtonAndCancelSendTheirCodeToUnity()
    {
        AN_Dialogs dialogs = UMT_AndroidNative.Instance.Dialogs();

        for ( int button : new int[]{ BUTTON_POSITIVE, CANCEL } )
        {
            dialogs.DisplayOneButtonDialog( "Reward", "You won a chest", "Ok" );
            Close( button );
        }

        for ( int button : new int[]{ BUTTON_POSITIVE, BUTTON_NEGATIVE, CANCEL } )
        {
            dialogs.DisplayTwoButtonDialog( "Save", "Save your progress?", "Yes", "No" );
            Close( button );
        }

        for ( int button : new int[]{ BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL, CANCEL } )
        {
            dialogs.DisplayThreeButtonDialog( "Quit", "Save before quitting?", "Yes", "No", "Later" );
            Close( button );
        }

        // Read in order: one button gives 0 and 0; two buttons give 0, 1 and 1; three buttons give
        // 0, 1, 2 and 1. Cancelling reports the same code as the negative button.
        assertEquals( DialogCallbacks( "0", "0", "0", "1", "1", "0", "1", "2", "1" ), SentToUnity() );
    }

    @Test
    public void OneLoaderIsShownAndRetitledUntilHidden()
    {
        AN_Dialogs dialogs = UMT_AndroidNative.Instance.Dialogs();

        dialogs.DisplayLoaderDialog( "Loading", "Please wait" );
        Dialog loader = ShadowDialog.getLatestDialog();
        dialogs.DisplayLoaderDialog( "Saving", "Almost done" );

        // While the loader is still showing, a second Display call reuses that dialog and only
        // changes its title.
        assertSame( loader, ShadowDialog.getLatestDialog() );
        assertTrue( loader.isShowing() );
        assertEquals( "Saving", shadowOf( loader ).getTitle() );

        dialogs.HideLoaderDialog();
        assertFalse( loader.isShowing() );

        dialogs.DisplayLoaderDialog( "Loading", "Please wait" );
        // Once the loader is hidden, the next Display builds a new dialog.
        assertNotSame( loader, ShadowDialog.getLatestDialog() );
        assertTrue( ShadowDialog.getLatestDialog().isShowing() );
    }

    @Test
    public void RateDialogReportsAFailedRequestWithoutPlayStore() throws InterruptedException
    {
        UMT_AndroidNative.Instance.Dialogs().DisplayRateDialog();

        // Polls for up to 100 × 50 ms, about 5 s. Each pass idles the main looper so callbacks
        // posted from other threads can run. The loop ends early once any message arrives.
        for ( int i = 0; i < 100 && SentToUnity().isEmpty(); i++ )
        {
            Thread.sleep( 50 );
            Idle();
        }

        assertEquals( DialogCallbacks( "11" ), SentToUnity() );
    }
}
