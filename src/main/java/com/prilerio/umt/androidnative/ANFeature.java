/*
 * Base class for each native feature: it carries a numeric feature code and a name, and reaches
 * the single plugin fragment through the static Instance. Activity and permission requests go
 * through that fragment with the feature code folded into the request code. The fragment later
 * splits that code and calls the matching feature's empty hook methods, which subclasses override.
 * Results go back to Unity as a single string built by UnitySendMessage.
 */
package com.prilerio.umt.androidnative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.safedk.android.utils.Logger;

public abstract class ANFeature
{
    private final char UNITY_SEND_MESSAGE_SEPARATOR = '*';
    private int m_FeatureCode;
    private String m_FeatureName;
    private UMT_AndroidNative m_CoreInstance;

    public static final String f_TemporaryImageName = "UMT_Gallery.jpg";

    public ANFeature(int _FeatureCode, String _FeatureName )
    {
        m_FeatureCode = _FeatureCode;
        m_FeatureName = _FeatureName;
        // The instance is read only once, here, so UMT_AndroidNative.Initialize must run before
        // any feature is built.
        m_CoreInstance = UMT_AndroidNative.Instance;
    }

    // Called from UMT_AndroidNative
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    { }

    // Called from UMT_AndroidNative
    protected void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    { }

    protected String getPackageName()
    {
        return m_CoreInstance.getActivity().getPackageName();
    }

    protected void startActivity( Intent intent )
    {
        safedk_UMT_AndroidNative_startActivity( m_CoreInstance, intent );
    }


    protected void startActivityForResult( Intent intent, int requestCode )
    {
        // The owner is encoded as featureCode * 100 + requestCode. For example, Dialogs (code 2)
        // with request 5 sends 205, which the fragment splits back into 2 and 5, so requestCode
        // must stay within 0 to 99.
        safedk_UMT_AndroidNative_startActivityForResult( m_CoreInstance, intent, m_FeatureCode * UMT_AndroidNative.FEATURE_MASK_VALUE + requestCode );
    }

    protected boolean checkAndRequestPermission( String permission, int requestCode )
    {
        // A false return means the permission request is pending, and the answer comes later
        // through onRequestPermissionsResult with the decoded code.
        return m_CoreInstance.checkAndRequestPermission( permission, m_FeatureCode * UMT_AndroidNative.FEATURE_MASK_VALUE + requestCode );
    }

    protected Context GetContext()
    {
        return m_CoreInstance.GetContext();
    }

    protected Activity GetActivity()
    {
        return m_CoreInstance.getActivity();

    }

    protected void RegisterPausableFeature()
    {
        m_CoreInstance.RegisterPausableFeature( this );
    }

    // Called from UMT_AndroidNative
    protected void onResume()
    { }

    // Called from UMT_AndroidNative
    protected void onPause()
    { }

    protected void UnitySendMessage( String _Method, Object... _Params )
    {
        StringBuilder messageBody = new StringBuilder();

        // At least one parameter is required because index 0 is read unconditionally, and each
        // parameter goes through toString.
        messageBody.append( _Params[ 0 ].toString() );

        for ( int i = 1; i < _Params.length; i++ )
        {
            // Parameters are joined with an unescaped '*', so ("photo", 3, true) becomes
            // "photo*3*true", and a '*' inside a value looks like a boundary.
            messageBody.append( UNITY_SEND_MESSAGE_SEPARATOR );
            messageBody.append( _Params[ i ].toString() );
        }

        Log.d( UMT_AndroidNative.PLUGIN_TAG, "[" + m_FeatureName + "] Sending message " + _Method + " with result " + messageBody.toString() );

        m_CoreInstance.UnitySendMessage( _Method, messageBody.toString() );
    }


    public static String GetTemporaryImageLocation()
    {
        // Builds "<app data dir>/UMT_Gallery.jpg" from the static Instance, so it needs Initialize
        // and an attached context but no feature object.
        return String.format( "%s/%s", UMT_AndroidNative.Instance.GetContext().getApplicationInfo().dataDir, ANFeature.f_TemporaryImageName );
    }

    // Logged wrapper that skips a null intent
    public static void safedk_UMT_AndroidNative_startActivityForResult( UMT_AndroidNative coreInstance, Intent intent, int requestCode )
    {
        Logger.d( "SafeDK-Special|SafeDK: Call> Lcom/prilerio/umt/androidnative/UMT_AndroidNative;->startActivityForResult(Landroid/content/Intent;I)V" );
        // A null intent returns after logging, so no activity starts and no result ever arrives
        // for that request code.
        if ( intent == null )
        {
            return;
        }
        coreInstance.startActivityForResult( intent, requestCode );
    }

    // Logged wrapper that skips a null intent
    public static void safedk_UMT_AndroidNative_startActivity( UMT_AndroidNative coreInstance, Intent intent )
    {
        Logger.d( "SafeDK-Special|SafeDK: Call> Lcom/prilerio/umt/androidnative/UMT_AndroidNative;->startActivity(Landroid/content/Intent;)V" );
        if ( intent == null )
        {
            return;
        }
        coreInstance.startActivity( intent );
    }
}
