/*
 * Handles uncaught exceptions by building a text report of the exception and its direct cause with
 * their stack frames. The report is posted to the crash service and written to a private file, and
 * then the exception goes on to the handler that was the default when this object was built.
 */
package com.solridor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.solridor.devreg.remote.SolridorOnlineFacade;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Intercepts uncaught exceptions, appends stack trace and posts to Solridor server
 */
public class TopExceptionHandler implements UncaughtExceptionHandler {

	private Activity app =null;
	private UncaughtExceptionHandler defaultUEH;

	public TopExceptionHandler(Activity app) {
		// Read at construction, so it is the default set before then. uncaughtException ends by
		// passing the exception to it.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.app = app;
	}

	@Override
	public void uncaughtException( Thread t, Throwable e )
	{
		StackTraceElement[] arr = e.getStackTrace();
		String report = e.toString()+"\n\n";
		report += "--------- Stack trace ---------\n\n";
		for ( int i=0; i<arr.length; i++ )
		{
		   report += "    " + arr[i].toString()+"\n";
		}
		report += "-------------------------------\n\n";

		// Append the cause and its stack trace, if any
		report += "--------- Cause ---------\n\n";
		Throwable cause = e.getCause();
		// Only the first cause is added; deeper causes in the chain are not walked.
		if ( cause != null )
		{
		   report += cause.toString()+"\n\n";
		   arr = cause.getStackTrace();
		   for ( int i=0; i<arr.length; i++ )
		   {
		       report += "    " + arr[i].toString()+"\n";
		   }
		}
		report += "-------------------------------\n\n";

		// Separate try blocks keep a failed upload from skipping the file write. Caught failures
		// are dropped so the final delegation still runs.
		try
		{
			SolridorOnlineFacade.reportCrashDump(Build.FINGERPRINT,"1.2",report);
		}
		catch(Exception ex)
		{
		}
		
		try
		{
			 FileOutputStream trace = app.openFileOutput("stack.trace", Context.MODE_PRIVATE);
			 trace.write(report.getBytes());
			 trace.close();
		}
		catch(IOException ioe)
		{
		}

		defaultUEH.uncaughtException(t, e);
	}
}
