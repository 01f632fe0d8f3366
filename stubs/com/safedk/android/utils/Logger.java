// Stand-in for the Logger of the SafeDK ad-SDK monitor, whose wrappers ANFeature holds. It logs
// through android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger
{
    public static void d( String _Message )
    {
        Log.d( "SafeDK", _Message );
    }
}
