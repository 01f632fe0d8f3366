/*
 * Tests UMT_AndroidNative's core role. Initialize attaches the object as a retained fragment on
 * Unity's activity. A permission is requested only until it is granted. Each feature's request
 * codes are offset by 100 times its feature code, and answers are routed back to that feature with
 * the offset removed. RecordingFeature is put into the core's LocalNotifications slot by
 * reflection so that the forwarded calls can be seen. A last test checks that a pausable feature
 * follows the activity's pause and resume.
 */
package com.prilerio.umt.androidnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UMT_AndroidNativeTest extends UnityHost
{
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * A feature that records what UMT_AndroidNative hands on to it.
     */
    private static class RecordingFeature extends AN_LocalNotifications
    {
        /**
         * Each routed call is appended here in arrival order and compared as a whole at the end.
         */
        final List< String > m_Calls = new ArrayList< String >();

        RecordingFeature()
        {
            // Feature code 3 is the LocalNotifications code, so this feature's request codes fall
            // in the 300 range.
            super( 3 );
        }

        @Override
        protected void onActivityResult( int requestCode, int resultCode, Intent data )
        {
            m_Calls.add( "result " + requestCode + " " + resultCode );
        }

        @Override
        protected void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
        {
            // Records only the first permission and the first grant result, which is enough for
            // the single-permission requests made here.
            m_Calls.add( "permission " + requestCode + " " + permissions[ 0 ] + " " + grantResults[ 0 ] );
        }

        @Override
        protected void onResume()
        {
            m_Calls.add( "resume" );
        }

        @Override
        protected void onPause()
        {
            m_Calls.add( "pause" );
        }
    }

    @Test
    public void InitializeAttachesTheRetainedFragmentToUnitysActivity()
    {
        Fragment fragment = m_Activity.getFragmentManager().findFragmentByTag( "UMT_AndroidNative" );

        // The singleton is the fragment found under the "UMT_AndroidNative" tag, so the activity
        // and the tests share one object.
        assertSame( UMT_AndroidNative.Instance, fragment );
        assertTrue( fragment.getRetainInstance() );
        assertSame( m_Activity, UMT_AndroidNative.Instance.GetContext() );
    }

    @Test
    public void TemporaryImageLiesInTheAppDataDir()
    {
        // The path is the app's data directory plus "/UMT_Gallery.jpg".
        assertEquals( m_Activity.getApplicationInfo().dataDir + "/UMT_Gallery.jpg", ANFeature.GetTemporaryImageLocation() );
    }

    @Test
    public void PermissionIsRequestedWithItsCodeUntilGranted()
    {
        // While the permission is not granted, the call returns false and starts a system request.
        // Robolectric records that request as an activity started for result.
        assertFalse( UMT_AndroidNative.Instance.checkAndRequestPermission( CAMERA, 305 ) );

        IntentForResult request = shadowOf( m_Activity ).getNextStartedActivityForResult();
        assertEquals( 305, request.requestCode );
        assertEquals( Arrays.asList( CAMERA ), Arrays.asList( request.intent.getStringArrayExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES ) ) );

        shadowOf( m_Activity.getApplication() ).grantPermissions( CAMERA );

        // Once the permission is granted, the call returns true and starts no new request.
        assertTrue( UMT_AndroidNative.Instance.checkAndRequestPermission( CAMERA, 305 ) );
        assertNull( shadowOf( m_Activity ).getNextStartedActivityForResult() );
    }

    @Test
    public void EachFeatureTagsItsRequestCodesAndGetsItsAnswersBack() throws Exception
    {
        UMT_AndroidNative core = UMT_AndroidNative.Instance;
        // Answers that come before a feature is built reach a new one.
        core.onActivityResult( 207, Activity.RESULT_OK, null );
        core.onRequestPermissionsResult( 4, new String[]{ CAMERA }, new int[]{ PackageManager.PERMISSION_GRANTED } );
        // HelloWorld is built once and the same instance is returned on every call.
        assertSame( core.HelloWorld(), core.HelloWorld() );

        ANFeature[] features = { core.HelloWorld(), core.SocialSharing(), core.Dialogs() };
        for ( int featureCode = 0; featureCode < features.length; featureCode++ )
        {
            features[ featureCode ].startActivityForResult( new Intent( "umt.pick" ), 7 );
            // Each request code is the feature code times 100 plus 7. HelloWorld gives 7,
            // SocialSharing 107 and Dialogs 207; the array index equals each feature code.
            assertEquals( featureCode * 100 + 7, shadowOf( m_Activity ).getNextStartedActivityForResult().requestCode );
        }

        // Stands where UMT_AndroidNative keeps its LocalNotifications feature, code 3.
        RecordingFeature feature = new RecordingFeature();
        // Replacing the private field by reflection makes the core route code-3 answers to
        // RecordingFeature.
        Field field = UMT_AndroidNative.class.getDeclaredField( "m_LocalNotificationsFeature" );
        field.setAccessible( true );
        field.set( core, feature );

        feature.startActivityForResult( new Intent( "umt.pick" ), 7 );
        IntentForResult started = shadowOf( m_Activity ).getNextStartedActivityForResult();
        // 3 × 100 + 7 = 307.
        assertEquals( 307, started.requestCode );
        // The core removes the 300 offset, so the feature sees request code 7 and RESULT_OK, which
        // is -1.
        shadowOf( m_Activity ).receiveResult( started.intent, Activity.RESULT_OK, new Intent() );

        assertFalse( feature.checkAndRequestPermission( CAMERA, 4 ) );
        IntentForResult request = shadowOf( m_Activity ).getNextStartedActivityForResult();
        // The permission request is offset in the same way: 300 + 4 = 304.
        assertEquals( 304, request.requestCode );
        Intent answer = new Intent()
            .putExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{ CAMERA } )
            .putExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{ PackageManager.PERMISSION_GRANTED } );
        // The permission answer comes back as an activity result with these extras. It is then
        // delivered as onRequestPermissionsResult with code 4 and PERMISSION_GRANTED, which is 0.
        shadowOf( m_Activity ).receiveResult( request.intent, Activity.RESULT_OK, answer );

        // Only the two answers sent after the replacement reach the recorder. The earlier 207 and
        // permission-4 answers do not.
        assertEquals( Arrays.asList( "result 7 -1", "permission 4 " + CAMERA + " 0" ), feature.m_Calls );
    }

    @Test
    public void PausableFeatureResumesAtOnceAndFollowsTheActivity()
    {
        RecordingFeature feature = new RecordingFeature();
        // Registering calls onResume at once, before the activity changes state.
        feature.RegisterPausableFeature();

        // The activity then pauses and resumes, and the feature follows with "pause" and then
        // "resume".
        m_Controller.pause().resume();

        assertEquals( Arrays.asList( "resume", "pause", "resume" ), feature.m_Calls );
    }
}
