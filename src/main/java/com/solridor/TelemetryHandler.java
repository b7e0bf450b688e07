/*
 * Keeps one shared analytics tracker: initTelemetry gets and starts it, and each page view or
 * event is tracked and then dispatched at once. Sends made before initTelemetry do nothing.
 */
package com.solridor;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Telemetry reporting through Google Analytics
 */
public class TelemetryHandler 
{
	public static String AnalyticsId = "UA-00000000-0";
	
    private static GoogleAnalyticsTracker tracker = null;

    public static void initTelemetry ( Context context ) 
    {
    	tracker = GoogleAnalyticsTracker.getInstance();
    	
    	// Start the tracker, dispatching is done manually
    	tracker.start(AnalyticsId, context);
    }
    
    public static void sendPageView ( String page )
    {
    	if ( tracker != null ) {
			tracker.trackPageView(page);
			tracker.dispatch();
    	}
   }
    
    public static void sendEvent ( String category, String action, String label, int value )
    {
    	if ( tracker != null ) {
			tracker.trackEvent(category , action, label, value );
			tracker.dispatch();
    	}
    }
    
    public static void stop ()
    {
    	if ( tracker != null ) {
			// The tracker field stays set after stop, so later sends still go to the stopped
			// tracker.
			tracker.stop();
    	}
    }
}
