/*
 * Does the per-frame work on GLSurfaceView's render thread. On surface creation it raises thread
 * priority, initializes native code and, until one upload succeeds, reports device details to a
 * settings server. Resizes go straight to native code. Each frame hands the pending touch events
 * to native rendering and then sleeps to cap the frame rate. The touch buffer is shared with
 * TouchHandler under that buffer's monitor.
 */
package com.solridor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.solridor.PoptheFrog.CEActivity;
import com.solridor.devreg.remote.SolridorOnlineFacade;
import com.solridor.devreg.sysinfo.DeviceScanner;

import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CERenderer implements GLSurfaceView.Renderer{

	Context m_context = null;
	boolean m_scanned = false;
	public boolean m_logDeviceInfo=true;
    public static long capFrameRateTime = 16; // about 60 fps
    
    long appStart = System.currentTimeMillis();
    
	public CERenderer(Context context){
		m_context = context;
		TextureHandler.setRenderer(this);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	    	Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	    	try {
	    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
	    	} catch (Exception exc) {
	    		Log.i("CE", "Exception while setting priority, safe to ignore.");
	  	}
		
		
	    	nativeInit();

		if (m_logDeviceInfo){
		
			try {
				// The flag in pop.xml is written only after a response comes back. An exception
				// leaves it false, so the scan and upload run again on the next surface creation.
				SharedPreferences prefs = m_context.getSharedPreferences("pop.xml",Context.MODE_PRIVATE);

				boolean hardwareScanned = prefs.getBoolean("hardwareScanned", false);
				if (!hardwareScanned){
					m_scanned = true;
					
					// Do remote facade logic - Identify device for optimal settings 
					if (m_logDeviceInfo){
						Log.i("CE", "Requesting device settings from server. " );
					}						

					Map<String,String> response = SolridorOnlineFacade.publishDeviceInfo(DeviceScanner.scanDevice(CEActivity.mInstance, gl), null);
					Iterator<Map.Entry<String, String>> it = response.entrySet().iterator();
					while (it.hasNext()) {
			        	Map.Entry<String, String> entry = it.next();
			        	if (m_logDeviceInfo){
			        		Log.i("CE","Response from server : " + entry.getKey() + " = " + entry.getValue());
			        	}
					}
					prefs.edit().putBoolean("hardwareScanned", true).commit();

				}
			} catch (Exception e) {
				Log.i("CE","Exception talking to settings server!");
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {	
		nativeResize(width, height);
	}

	long dt;
	long endTime = System.currentTimeMillis();
	long capFPSTime = System.currentTimeMillis();

	float timeFromStart(){
		return System.currentTimeMillis()-appStart;
	}
	
	void capFrameRate(){
		// The loop waits until at least capFrameRateTime - 1 ms have passed since the previous
		// frame ended, sleeping 1 ms at a time. With the default of 16, a frame is released once
		// 15 ms have elapsed, so a frame that took 4 ms to render sleeps about 11 ms.
		dt = capFPSTime - endTime;
		if (dt < capFrameRateTime){
			while (dt < capFrameRateTime-1){
				long now = System.currentTimeMillis();
				dt = now -endTime;
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					// we were awoken, bummer!
				}
			}
		}
	}

	private static native void nativeRender(int numberTouches, float[] touches);
	private static native void nativeInit();
	private static native void nativeResize(int w, int h);
	private static native void nativeDone();
	
	private static float[] touchEvents = new float[1024];
	
	@Override
	public void onDrawFrame(GL10 gl) {
		
		capFPSTime = System.currentTimeMillis();

		// Holding the buffer's monitor keeps TouchHandler from changing it while native code reads
		// it. The count is reset so the same events aren't delivered twice, and notify wakes any
		// thread waiting on that buffer.
		synchronized (TouchHandler.touchEvents) {
			nativeRender(TouchHandler.noTouchEvents, TouchHandler.touchEvents);
			TouchHandler.noTouchEvents = 0;
			TouchHandler.touchEvents.notify();
		}

		capFrameRate();

		endTime = System.currentTimeMillis();
	}

	public static void capFrameRateTo(int fps){
		// Turns frames per second into a whole-millisecond budget, truncating the fraction: 30 fps
		// gives 33 ms and 60 gives 16.
		capFrameRateTime = (long)((1.0f/fps)*1000.0f);
	}
	
	public AssetManager GetAssetManager(){
		return m_context.getAssets();
	}
	
	public Context getContext(){
		return m_context;
	}
	
}
