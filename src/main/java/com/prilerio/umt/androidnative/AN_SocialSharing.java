/*
 * Declares a "SocialSharing" feature that hands its feature code straight to ANFeature.
 */
package com.prilerio.umt.androidnative;

public class AN_SocialSharing extends ANFeature
{
    private static final String FEATURE_NAME = "SocialSharing";

    public AN_SocialSharing( int _FeatureCode )
    {
        super( _FeatureCode, FEATURE_NAME );
    }
}
