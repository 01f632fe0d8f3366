/*
 * A headless fragment added to Unity's current activity acts as the single bridge between Unity
 * and the native features. Initialize must come first: it creates the static Instance, stores the
 * target GameObject name and attaches the fragment, which then records its context. Features are
 * created lazily on first access. Their activity and permission requests come back through this
 * fragment's callbacks, which split the request code into feature and sub-code and forward the
 * result. Pause and resume reach only features that registered themselves.
 */
package com.prilerio.umt.androidnative;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class UMT_AndroidNative extends Fragment
{
    public final static String PLUGIN_TAG = "UMT_AndroidNative";

    /**
     * For example, a request code of 305 decodes to feature 3, sub-code 5.
     */
    public final static int FEATURE_MASK_VALUE = 100; // This will allow request codes to be unique only inside their feature

    private String m_GameObjectName;

    /**
     * These codes choose the target in both result switches, so a new feature needs a code here
     * and a case in each switch.
     */
    private final static int HELLOWORLD_FEATURECODE = 0;
    private final static int SOCIALSHARING_FEATURECODE = 1;
    private final static int DIALOGS_FEATURECODE = 2;
    private final static int LOCALNOTIFICATIONS_FEATURECODE = 3;

    public static UMT_AndroidNative Instance;

    private AN_HelloWorld m_HelloWorldFeature;
    private AN_SocialSharing m_SocialSharingFeature;
    private AN_Dialogs m_DialogsFeature;
    private AN_LocalNotifications m_LocalNotificationsFeature;

    private List< ANFeature > m_PausableFeatures = new ArrayList< ANFeature >();

    private Context m_Context;

    public static void Initialize( String _GameObjectName )
    {
        Instance = new UMT_AndroidNative();
        Instance.m_GameObjectName = _GameObjectName;

        // The commit runs asynchronously, so the context is set only once the fragment attaches,
        // and GetContext returns null before that.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add( Instance, PLUGIN_TAG ).commit();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Keeps this fragment, with its features and registered list, across activity recreation
        // such as rotation.
        setRetainInstance( true );
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        // Both attach overloads store the context, so it is set whichever callback the platform
        // invokes.
        m_Context = context;
    }

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
        m_Context = activity;
    }

    public void RegisterPausableFeature( ANFeature _Feature )
    {
        m_PausableFeatures.add( _Feature );

        // A new feature is resumed at once so it starts in step with the running fragment.
        // Registering the same feature twice would make it receive every event twice.
        _Feature.onResume();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        for ( ANFeature feature : m_PausableFeatures )
        {
            feature.onResume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        for (ANFeature feature : m_PausableFeatures)
        {
            feature.onPause();
        }
    }

    public AN_HelloWorld HelloWorld()
    {
        // Each feature is built once, on first access, and every later call returns the same
        // object.
        if ( m_HelloWorldFeature == null )
        {
            m_HelloWorldFeature = new AN_HelloWorld( HELLOWORLD_FEATURECODE );
        }

        return m_HelloWorldFeature;
    }

    public AN_SocialSharing SocialSharing()
    {
        if ( m_SocialSharingFeature == null )
        {
            m_SocialSharingFeature = new AN_SocialSharing( SOCIALSHARING_FEATURECODE );
        }

        return m_SocialSharingFeature;
    }

    public AN_Dialogs Dialogs()
    {
        if ( m_DialogsFeature == null )
        {
            m_DialogsFeature = new AN_Dialogs( DIALOGS_FEATURECODE );
        }

        return m_DialogsFeature;
    }

    public AN_LocalNotifications LocalNotifications()
    {
        if ( m_LocalNotificationsFeature == null )
        {
            m_LocalNotificationsFeature = new AN_LocalNotifications( LOCALNOTIFICATIONS_FEATURECODE );
        }

        return m_LocalNotificationsFeature;
    }

    protected void UnitySendMessage( String _Method, String _Result )
    {
        Log.d( PLUGIN_TAG, "[Core Instance] Sending message " + _Method + " to " + m_GameObjectName + " with result " + _Result );

        // Unity receives one string argument, delivered to the named GameObject's method.
        UnityPlayer.UnitySendMessage( m_GameObjectName, _Method, _Result );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // For example, 205 becomes feature 2, request 5, and codes for unknown features match no
        // case and are ignored.
        int featureCode = requestCode / FEATURE_MASK_VALUE;
        int featureRequestCode = requestCode % FEATURE_MASK_VALUE;

        Log.d( PLUGIN_TAG, "Received activity result " + requestCode  + " | " + resultCode);
        Log.d( PLUGIN_TAG, "Feature code " + featureCode + " | " + featureRequestCode );

        switch ( featureCode )
        {
            case HELLOWORLD_FEATURECODE:
                HelloWorld().onActivityResult( featureRequestCode, resultCode, data );
                break;
            case SOCIALSHARING_FEATURECODE:
                SocialSharing().onActivityResult( featureRequestCode, resultCode, data );
                break;
            case DIALOGS_FEATURECODE:
                Dialogs().onActivityResult( featureRequestCode, resultCode, data );
                break;
            case LOCALNOTIFICATIONS_FEATURECODE:
                LocalNotifications().onActivityResult( featureRequestCode, resultCode, data );
                break;
        }
    }

    public boolean checkAndRequestPermission( String _Permission, int _RequestCode )
    {
        boolean checkResult = true;

        // Below Android M, permissions are granted at install, so true is returned without asking.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
        {
            if ( ContextCompat.checkSelfPermission( getActivity(), _Permission ) != PackageManager.PERMISSION_GRANTED )
            {
                // Asking through the fragment sends the user's answer to this fragment's
                // onRequestPermissionsResult, and the false return tells the caller to wait for
                // it.
                requestPermissions( new String[]{ _Permission }, _RequestCode );

                checkResult = false;
            }
        }

        return checkResult;
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        int featureCode = requestCode / FEATURE_MASK_VALUE;
        int featureRequestCode = requestCode % FEATURE_MASK_VALUE;

        Log.d( PLUGIN_TAG, "Received permission result " + requestCode );
        Log.d( PLUGIN_TAG, "Feature code " + featureCode + " | " + featureRequestCode );

        switch ( featureCode )
        {
            case HELLOWORLD_FEATURECODE:
                HelloWorld().onRequestPermissionsResult( featureRequestCode, permissions, grantResults );
                break;
            case SOCIALSHARING_FEATURECODE:
                SocialSharing().onRequestPermissionsResult( featureRequestCode, permissions, grantResults );
                break;
            case DIALOGS_FEATURECODE:
                Dialogs().onRequestPermissionsResult( featureRequestCode, permissions, grantResults );
                break;
            case LOCALNOTIFICATIONS_FEATURECODE:
                LocalNotifications().onRequestPermissionsResult( featureRequestCode, permissions, grantResults );
                break;
        }
    }

    public Context GetContext()
    {
        if ( m_Context == null )
        {
            // The context is null until the fragment attaches after Initialize, and callers still
            // receive that null, which is only logged here.
            Log.e( PLUGIN_TAG, "[Error] Context is null" );
        }

        return m_Context;
    }
}
