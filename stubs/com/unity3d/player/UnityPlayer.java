// Stand-in for the Unity engine's UnityPlayer, which Unity's own build brings. It holds only what
// the plug-in calls: the activity that Unity sets, and UnitySendMessage, which prints what Unity
// would receive.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage( String _GameObject, String _Method, String _Message )
    {
        // This only prints, whereas Unity delivers the message to the GameObject's method.
        System.out.println( "UnitySendMessage " + _GameObject + " " + _Method + " " + _Message );
    }
}
