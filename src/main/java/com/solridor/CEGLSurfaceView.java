/*
 * Sets up the game's OpenGL view: the constructor picks a pixel format and, in some branches, a
 * smaller fixed surface size from the screen size and CPU architecture, passes the resulting
 * resolution to CEActivity, starts audio and installs a CERenderer. Touches go to TouchHandler,
 * whose scale factors are set whenever the surface is shrunk, so screen coordinates can be mapped
 * onto the smaller surface. Pause and resume first let GLSurfaceView handle its render thread,
 * then notify native code.
 */
package com.solridor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.solridor.PoptheFrog.CEActivity;
import com.solridor.devreg.sysinfo.CpuInfo;
import com.solridor.devreg.sysinfo.DeviceScanner;
import com.solridor.virtualGoods.tapjoy.tapjoyHandler;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class CEGLSurfaceView extends GLSurfaceView {
	
	public boolean logScreenFormats = false;

	CERenderer mRenderer;
	
	public CEGLSurfaceView(Context context) {
		super(context);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		CpuInfo cpuInfo = DeviceScanner.scanCPU();
		
		if (logScreenFormats){
			displayScreenFormats();
		}
		
		int nWidth = display.getWidth();
		int nHeight = display.getHeight();
		boolean lowAppPerformance = false;
		boolean lowerFillRate = false;
		
		// Both dimensions must be below 320x480 to count as small, so 240x400 qualifies but
		// 240x800 does not. Either condition alone selects the 16-bit RGB_565 branch below.
		if ((nWidth < 320 && nHeight < 480) || cpuInfo.getCpuArch().equals("6TEJ")){
			lowAppPerformance = true;
		}
		
		boolean isTab = false;

		int origWidth=nWidth;
		int origHeight=nHeight;
		if (isTab){
			Log.i("CE", "Choosing RGBA_8888 but forcing low resolution");
			int minAlphaBits = 8;
			int minDepthBits = 0;
			int minStencilBits = 0;
			setEGLConfigChooser(8, 8, 8, minAlphaBits, minDepthBits, minStencilBits);
			getHolder().setFormat (PixelFormat.RGBA_8888);

			// Make resolution half res
			nWidth /= 2;
			nHeight /= 2;

			getHolder().setFixedSize(nWidth, nHeight);
			// The ratios map screen touches onto the half-size surface: an 800x1280 display
			// becomes 400x640, giving scaleX = scaleY = 0.5.
			TouchHandler.scaleX = (float) nWidth / origWidth;
			TouchHandler.scaleY = (float) nHeight / origHeight;
		} else
		if (lowAppPerformance ){
			Log.i("CE", "Choosing RGB_565");

			// 16-bit color with no alpha, depth or stencil bits. The holder format is set to
			// match, so the surface and the EGL config agree.
			setEGLConfigChooser(5, 6, 5, 0, 0, 0);
			getHolder().setFormat (PixelFormat.RGB_565);
		} else
		if (lowerFillRate ){
			// Forcing to low resolution setting
			Log.i("CE", "Choosing RGBA_8888 but forcing low resolution");
			int minAlphaBits = 8;
			int minDepthBits = 0;
			int minStencilBits = 0;
			setEGLConfigChooser(8, 8, 8, minAlphaBits, minDepthBits, minStencilBits);
			getHolder().setFormat (PixelFormat.RGBA_8888);

			// Make res 320x480
			nWidth = 320; nHeight = 480;
			getHolder().setFixedSize(nWidth, nHeight);
			// The ratios differ per axis when the display isn't 2:3. A 720x1280 screen gives
			// scaleX 0.444 and scaleY 0.375.
			TouchHandler.scaleX = (float) nWidth / origWidth;
			TouchHandler.scaleY = (float) nHeight / origHeight;
		} else {
			// Do full resolution, and make sure full color depth
			Log.i("CE", "Choosing RGBA_8888 and 1:1 resolution");
			int minAlphaBits = 8;
			int minDepthBits = 0;
			int minStencilBits = 0;
			setEGLConfigChooser(8, 8, 8, minAlphaBits, minDepthBits, minStencilBits);
			getHolder().setFormat (PixelFormat.RGBA_8888);
		}
		
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		
		float refreshRate = display.getRefreshRate();
		Log.i("CE","Screen refresh rate is reported as "+refreshRate);
		
		
		// Passes the possibly reduced surface size, not the display size. The next line casts the
		// context, so this view must be built with an Activity.
		CEActivity.setDisplayResolution(nWidth,nHeight);
		((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		NativeAudioTrack.createAudioTrack();

		MusicManager.initSounds(context);
		SoundManager.initSounds(context, 8);
		
		 // setRenderer comes last because GLSurfaceView rejects a config chooser set after the
		 // renderer. The call also starts the render thread that drives CERenderer.
		 mRenderer = new CERenderer(context);
		    setRenderer(mRenderer);
	}
	
	/**
	 * Logs the EGL configs of the default display, at most 100, with the color, alpha and depth
	 * sizes of each. The loop stops at the first empty slot, and the one-element array w is reused
	 * for every attribute query.
	 */
	public void displayScreenFormats(){
	    EGL10 egl = (EGL10)EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		int[] version = new int[2];
		egl.eglInitialize(dpy, version);

		EGLConfig[] configs = new EGLConfig[100];
		int[] configCount = new int[100];
		egl.eglGetConfigs(dpy, configs, 100, configCount);

		for (int i=0;i<100; i++){
			// Jump out early 
			int[] w = new int[1];
			if (configs[i] == null){
				break;
			}

			Log.v("ANDROID", String.format("conf[%d] = %s",i,configs[i].toString()));

			egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_RED_SIZE,w);
			Log.v("ANDROID", String.format("EGL_RED_SIZE  = %d",w[0]));
			egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_BLUE_SIZE,w); 
			Log.v("ANDROID", String.format("EGL_BLUE_SIZE  = %d",w[0]));
			egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_GREEN_SIZE,w); 
			Log.v("ANDROID", String.format("EGL_GREEN_SIZE  = %d",w[0]));
			egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_ALPHA_SIZE,w); 
			Log.v("ANDROID", String.format("EGL_ALPHA_SIZE  = %d",w[0]));
			egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_DEPTH_SIZE,w); 
			Log.v("ANDROID", String.format("EGL_DEPTH_SIZE  = %d",w[0]));
			egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_ALPHA_FORMAT,w); 
			Log.v("ANDROID", String.format("EGL_ALPHA_FORMAT  = %d",w[0]));
			egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_ALPHA_MASK_SIZE,w); 
			Log.v("ANDROID", String.format("EGL_ALPHA_MASK_SIZE  = %d",w[0]));			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture, so the view keeps receiving the move and up events
        // that follow a down.
        TouchHandler.handleTouchEvent(event);

        return true; 
	}
	
	/**
	 * super.onPause pauses the GL render thread before native code is told to pause.
	 */
	public void onPause() {
		 super.onPause();
		 nativePause();
	}
	
	private static native void nativePause();
	private static native void nativeResume();
	
	public void onResume() {
		super.onResume();
		int screenOrientation = CEActivity.mInstance.getScreenOrientation();
		// In landscape the GL thread still resumes, but nativeResume is skipped.
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT || screenOrientation == Configuration.ORIENTATION_SQUARE)
		{
			nativeResume();
			   Log.i("CE", "Screen orientation is  PORTRAIT or SQUARE, creating screen");
		} else
		{
			Log.e("CE", "Screen orientation is not PORTRAIT or SQUARE, not creating screen");
		}
		
	
		
	   // Runs on every resume, whatever the orientation.
	   tapjoyHandler.getTapJoyPoints();
	    
	}		
}
