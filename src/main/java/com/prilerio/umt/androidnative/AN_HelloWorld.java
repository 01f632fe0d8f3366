/*
 * Declares a "HelloWorld" feature that passes its feature code to ANFeature.
 */
package com.prilerio.umt.androidnative;

public class AN_HelloWorld extends ANFeature
{
    private static final String FEATURE_NAME = "HelloWorld";

    public AN_HelloWorld( int _FeatureCode )
    {
        super( _FeatureCode, FEATURE_NAME );
    }
}
