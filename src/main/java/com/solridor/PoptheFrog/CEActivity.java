/*
 * Hosts the game's native engine on Android. Loading the class loads the native library, and
 * onCreate then passes device, CPU, APK path and storage path into native code and shows a GL
 * surface view that renders the game. Touches go to TouchHandler, back-key presses become native
 * key actions, battery broadcasts go to native batteryStatus, and screen on/off broadcasts set the
 * static screenOn flag. Static helpers for URL opening, country and currency lookup, network
 * checks and account lookup use the static mInstance as their Context, so they need onCreate to
 * have run first. Lifecycle callbacks forward pause and resume to the GL view, and start, stop and
 * destroy to the market manager when m_useGoogleMarketManager is set.
 */
package com.solridor.PoptheFrog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solridor.CEGLSurfaceView;
import com.solridor.CERenderer;
import com.solridor.DeviceUuidFactory;
import com.solridor.PoptheFrog.iap.GoogleMarketManager;
import com.solridor.SoundManager;
import com.solridor.TelemetryHandler;
import com.solridor.TopExceptionHandler;
import com.solridor.TouchHandler;
import com.solridor.UserInfo;
import com.solridor.devreg.sysinfo.CpuInfo;
import com.solridor.devreg.sysinfo.DeviceScanner;
import com.solridor.virtualGoods.tapjoy.tapjoyHandler;

import java.io.File;
import java.util.Currency;
import java.util.Locale;

public class CEActivity extends Activity implements View.OnTouchListener
{
	/**
	 * Set in onCreate after the GL view is installed. The static helpers that need a Context
	 * dereference it.
	 */
	public static CEActivity mInstance = null;	    	
	/**
	 * Filled on the first getCountryCode call and never cleared, so a later SIM or locale change
	 * is not seen by this process.
	 */
	public static String countryCode = null;
	/**
	 * Derived from countryCode on first use and cached the same way.
	 */
	public static String currencyStr = null;
	
    private GLSurfaceView mGLView;                
    PowerManager pm = null;
	SoundManager mSoundManager = null;
	private BroadcastReceiver batteryReceiver = null;
	private BroadcastReceiver screenReceiver = null;
	/**
	 * Written only by ScreenReceiver. It starts true, so the screen counts as on until an
	 * ACTION_SCREEN_OFF broadcast arrives.
	 */
	public static boolean screenOn = true;        
	static {
        // Runs when the class initialises, before any native method declared below can be called.
        // If the library is missing, class loading fails.
        System.loadLibrary("solridorNative");
    }
	
	/**
	 * Gates each market manager call in onCreate, onStart, onStop and onDestroy.
	 */
	boolean m_useGoogleMarketManager = true;	

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        Log.i("CE", "State change : OnCreate");        
             
        // set up global exception handler
        Log.i("CE", "Replacing uncaught exception handler with our own.");
        // Installed first so that exceptions thrown during the rest of startup, on threads without
        // their own handler, reach TopExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
               
        // lock the screen to the portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);        
        
        // if the phone was on standby, we might still have the screen off. 
        // so bring it on.
        pm = (PowerManager)getSystemService(POWER_SERVICE);
        if (!pm.isScreenOn())
        {        	
        	Log.i("CE", "Screen is off, trying to wake it!");
        	// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
        	// ON_AFTER_RELEASE keeps it lit for a while after the immediate release, so no lock
        	// stays held.
        	PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | 
            		PowerManager.ACQUIRE_CAUSES_WAKEUP |
            		PowerManager.ON_AFTER_RELEASE, "POPTHEFROG!");
        	wl.acquire();
        	wl.release();
        }
        
        // try to scan the device for CPU information and identify 
        // different device IDs
        CpuInfo cpuInfo = DeviceScanner.scanCPU();
        
        // print the details as log info
        Log.i("CE", "Device info:");
        Log.i("CE", "board:" + Build.BOARD + " brand:" + Build.BRAND  + " CPU API:" + Build.CPU_ABI);
        Log.i("CE", "Device:" + Build.DEVICE + " display:" + Build.DISPLAY + " HOST:" + Build.HOST);
        Log.i("CE", "ID:" + Build.ID + " MANUFACTURER " + Build.MANUFACTURER + " MODEL:" + Build.MODEL);
        Log.i("CE", "PRODUCT:" + Build.PRODUCT + " TAGS:" + Build.TAGS + " TYPE:" + Build.TYPE);
        Log.i("CE", "FEATURES:NEON:" + cpuInfo.hasNEON() + " VFPv3:" + cpuInfo.hasVFPv3() + " vfp:" + cpuInfo.hasVFP());
        cpuInfo.getCpuMaxFreqMHZ();
        cpuInfo.getBogoMips();
        Log.i("CE", "Build info:");
        Log.i("CE", "Os version : " + Build.VERSION.RELEASE);
        
        // send them to the native world
        int _vfp = 0, _vfpv3 = 0, _neon = 0;
        // Native code takes each CPU feature as an int: 1 when present, 0 when absent.
        if (cpuInfo.hasVFP()) _vfp = 1;
        if (cpuInfo.hasVFPv3()) _vfpv3 = 1;
        if (cpuInfo.hasNEON()) _neon = 1;
        
        // BogoMips is rounded to the nearest int, so 798.72 is sent as 799.
        setHardwareIds(Build.CPU_ABI, Build.DEVICE, Build.MODEL, Build.PRODUCT, Build.VERSION.RELEASE, _vfp, _vfpv3, _neon,
        		cpuInfo.getCpuMaxFreqMHZ(), Math.round(cpuInfo.getBogoMips().floatValue()));
        
        // initialize the engine
        mGLView = new CEGLSurfaceView(this);        
        setContentView(mGLView);
        tapjoyHandler.setupTapJoy(this);
        mInstance = this;
        
        TelemetryHandler.initTelemetry(this);
                
        // set up the receiver for battery status changes
        batteryReceiver = new BroadcastReceiver(){
        	@Override
            public void onReceive(Context arg0, Intent intent) {
            // Each extra defaults to -1 when the broadcast lacks it, so native code receives -1
            // for missing data rather than 0.
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            int temp = intent.getIntExtra("temperature", -1);
            int voltage = intent.getIntExtra("voltage", -1);            
              CEActivity.batteryStatus(level, scale, temp, voltage);
            }
        };
        
        IntentFilter batFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The battery broadcast is sticky, so registering also delivers the current status to the
        // receiver straight away.
        registerReceiver(batteryReceiver, batFilter);
        
        // Screen on/off broadcasts reach only receivers registered in code, so both actions share
        // one filter here.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenFilter);
                        
        PackageManager packMgmr = getPackageManager();
        ApplicationInfo appInfo = null;
        
        try
        {
        	// The package manager lookup runs only when getApplicationInfo returns null. A failed
        	// lookup aborts startup with a RuntimeException.
        	appInfo = getApplicationInfo();
        	if (appInfo == null)
        		appInfo = packMgmr.getApplicationInfo("com.solridor.PoptheFrog", 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	e.printStackTrace();
        	throw new RuntimeException("Unable to locate assets, aborting...");
        }

        // try to find the APK path
        String apkFilePath = appInfo.sourceDir;
        // sourceDir is the path of the installed APK file.
        Log.i("CE", "Source dir is " + apkFilePath);        
        
        // let the native world know where the APK file is        
        setAPKPath(apkFilePath);
                
        // get the path to Internal Storage area for the app, falling back
        // to a private directory and then to the cache directory
        File path = null;
        // Each fallback runs only while path is still null, whether the previous call returned
        // null or threw. The first non-null directory wins.
        try
        {
        	path = getFilesDir();
        }
        catch (Exception e)
        {
        	Log.i("CE", "getFilesDir threw exception!");
        }
        
        if (null == path)
        {
        	try
        	{        		
        		path = getDir("userData", MODE_PRIVATE);
        	}
        	catch (Exception e)
        	{
        		Log.i("CE", "getDir threw exception!");
        	}
        }
        
        if (null == path)
        {
        	try
        	{
        		path = getCacheDir();
        	}
        	catch (Exception e)
        	{
        		Log.i("CE", "getCacheDir threw exception!");
        	}
        }
        
        // If all three sources fail, native code never receives a storage path, and only the log
        // records it.
        if (null != path)
        {
        	Log.i("CE", "Storage path is " + path.getAbsolutePath());
        	setStoragePath(path.getAbsolutePath());
        }
        else
        {
        	Log.i("CE", "No storage path found");
        }    
        // create a device UUID factory
        DeviceUuidFactory.createStaticFactory(this);
        
        if (m_useGoogleMarketManager)
        {
        	GoogleMarketManager.setContext(this);
        }
    }        
    
    /**
     * Classifies the display by its raw size. Equal sides give ORIENTATION_SQUARE, 480x800 gives
     * PORTRAIT and 800x480 gives LANDSCAPE, so ORIENTATION_UNDEFINED is never returned.
     */
    public int getScreenOrientation()
    {
        Display display = getWindowManager().getDefaultDisplay();    
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        
        if (display.getWidth() == display.getHeight()) 
            orientation = Configuration.ORIENTATION_SQUARE;
        
        else
        { 
            if (display.getWidth() < display.getHeight())            
                orientation = Configuration.ORIENTATION_PORTRAIT;              
            
            else
                orientation = Configuration.ORIENTATION_LANDSCAPE;                
        }
        
        return orientation;
    }
  
    @Override
    public boolean dispatchTouchEvent (MotionEvent ev)
    {
    	// Every touch reaches TouchHandler here. Returning true without calling super keeps the
    	// event from normal view dispatch.
    	TouchHandler.handleTouchEvent(ev);    
    	return true;
    }
    
    
	public boolean onTouch(View v, MotionEvent event)
	{    	    	
    	// Forwards the same way as dispatchTouchEvent and always consumes the event.
    	TouchHandler.handleTouchEvent(event);
    	return true;
    }
    
	@Override
    protected void onPause()
	{
		Log.i("CE", "State change : onPause, screen state : " + pm.isScreenOn());
		super.onPause();        
        // The GL view has to pause together with the activity so that its render thread stops.
        // onResume brings it back.
        mGLView.onPause();
    }    
    
	@Override
    protected void onResume()
	{
		Log.i("CE", "State change : onResume, screen state : " + pm.isScreenOn());
		super.onResume();        
        // Pairs with the mGLView.onPause call in onPause and restarts rendering.
        mGLView.onResume();
    }
	
	@Override
	protected void onStart()
	{		
		Log.i("CE", "State change : onStart");
		super.onStart();
		
		if (m_useGoogleMarketManager)
		{
			GoogleMarketManager.staticOnStart();
		}
	}		
	
	@Override
	protected void onDestroy()
	{
		Log.i("CE", "State change : onDestroy");
		// Native teardown runs first, while the activity and its receivers are still in place.
		nativeOnDestroy();
		super.onDestroy();
		// The null checks skip any receiver that was never created.
		if (batteryReceiver != null)
			unregisterReceiver(batteryReceiver);
		
		if (screenReceiver != null)
			unregisterReceiver(screenReceiver);
		
		if (m_useGoogleMarketManager)
		{		
			GoogleMarketManager.staticOnDestroy();
		}
	}
	
	@Override
	protected void onStop()
	{
		Log.i("CE", "State change : onStop");
		super.onStop();
		
		if (m_useGoogleMarketManager)
		{
			GoogleMarketManager.staticOnStop();
		}
	}
	
	@Override
	protected void onSaveInstanceState (Bundle bundle)
	{
		Log.i("CE", "State change : onSaveInstanceState");
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	protected void onRestoreInstanceState (Bundle bundle)
	{
		Log.i("CE", "State change : onRestoreInstanceState");
		super.onRestoreInstanceState(bundle);
	}	   	
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{    	    	    	
		boolean used;
		// Only the first back press reaches native code, as ACTION_DOWN. Auto-repeats of a
		// held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)			
		{						
			// Returning true consumes the press, so the default back handling does not run for it.
			nativeKeyAction(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN);
			used = true;
		}
		else				
			used = super.onKeyDown(keyCode, event);	
		
		return used;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean used;
		// Key-up events always have a repeat count of 0, so every back release passes this test.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)			
		{						
			// ACTION_UP marks the release and pairs with the ACTION_DOWN sent by onKeyDown.
			nativeKeyAction(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP);
			used = true;
		}
		else
			used = super.onKeyUp(keyCode, event);
		
		return used;
	}
	
	public static void open_url(String url)
	{		
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// Opens the URL through mInstance, which onCreate must have set.
		mInstance.startActivity(i);
	}
	
	public static String getCountryCode()
	{
		// Tries the SIM country first, then the configuration locale's country, then US. An empty
		// string counts as missing at each step, and the first value kept is cached for good.
		if (countryCode == null)
		{
			try
			{
				TelephonyManager tm = (TelephonyManager)mInstance.getSystemService(Context.TELEPHONY_SERVICE);
				countryCode = tm.getSimCountryIso();
				Log.i("CE", "Got country from SIM : " + countryCode);
			}
			catch(Exception e)
			{
				Log.i("CE", "Exception while getting Country from TelephonyManager");				
			}
			
			try
			{			
				if (countryCode == null || countryCode.length() == 0)
				{					
					countryCode = mInstance.getResources().getConfiguration().locale.getCountry();
					Log.i("CE", "Got country from locale : " + countryCode);
				}
			}
			catch(Exception e)
			{
				Log.i("CE", "Exception while getting Country from locale");				
			}
			
			// still NULL? assign it to US
			if (countryCode == null || countryCode.length() == 0)
			{
				countryCode = "US";				
			}				
		}
		return countryCode;
	}
	
	public static String getCurrencyCode()
	{
		if (currencyStr == null)
		{
			try
			{
				// Maps the country to its currency, so country GB gives GBP. Locale uppercases the
				// code, so a lowercase SIM value works too. An unsupported country throws and a
				// country without a currency gives null. Both cases are caught, and USD is used
				// instead.
				Currency curr = Currency.getInstance(new Locale("", getCountryCode()));
				currencyStr = curr.getCurrencyCode();   
				Log.i("CE", "Got currency from locale : " + currencyStr);
			}
			catch(Exception e)
			{
				Log.i("CE", "Exception while getting Currency from locale");				
			}
			
			// still NULL? assign it to USD
			if (currencyStr == null || currencyStr.length() == 0)
			{
				currencyStr = "USD";
			}
		}
		return currencyStr;
	}
	
	public static int getThreadPriority()
	{
		// Returns the Java priority of whichever thread calls it, not of a fixed thread.
		return Thread.currentThread().getPriority();
	}
	
	/** Sets the priority of the current thread.
    @param prio The new priority, between <tt>Thread.MIN_PRIORITY</tt>
    and <tt>Thread.MAX_PRIORITY</tt>.
    @throws  IllegalArgumentException  If the priority is out of range.
    */
	public static void setThreadPriority(int prio)
	{
		Thread.currentThread().setPriority(prio);
	}
	
	public static void capFrameRateTo(int fps)
	{
		CERenderer.capFrameRateTo(fps);
	}
	
	public static String getUserMail()
	{
		try
		{
			// Tries getEmail first, then getAnyAccountInfo. If both return null, or if either
			// throws, the result is the literal noAccountInfo, so this never returns null.
			String tempUserMail = UserInfo.getEmail(mInstance);
			if(null != tempUserMail)
			{
				return tempUserMail;
			}
			tempUserMail = UserInfo.getAnyAccountInfo(mInstance);	
			if(null != tempUserMail)
			{
				return tempUserMail;
			}
			else
			{
				return "noAccountInfo";
			}
		}
		catch(Exception e)
		{
			return "noAccountInfo";
		}		
	}
	
	public static boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Any active network counts, even one that is not yet connected. Null means there is none.
	    return activeNetworkInfo != null;
	}
	
	public static void setTouchBlockingMode(int value)
	{
		// Only 1 turns blocking on. Any other value turns it off.
		TouchHandler.setBlockingMode(value == 1);
	}
	
	/**
	 * The only public native method here. The others are private to this class.
	 */
	public static native void setDisplayResolution(float width, float height);    
	private static native void setHardwareIds(String arch, String device, String model, String product, String os, int vfp, int vfpv3, int neon,
			int cpu_frequency, int bogomips);
	private static native void setAPKPath(String path);
	private static native void setStoragePath(String path);
	private static native void nativePauseGame();
	private static native void batteryStatus(int level, int scale, int temp, int voltage);
	private static native void nativeKeyAction(int keyCode, int action);
	private static native void nativeOnDestroy();
	
	/**
	 * A non-static inner class, so each instance holds the activity that created it.
	 */
	public class ScreenReceiver extends BroadcastReceiver {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only these two actions change screenOn, and the filter registered in onCreate lets
			// in nothing else.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOn = false;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOn = true;
			}
		}
	}	
}
