package com.solridor.PoptheFrog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.solridor.CERenderer;
import com.solridor.host.DeviceRegistryStandIn;
import com.solridor.host.GL10StandIn;
import com.solridor.host.MarketStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: does the host's part of running the game under Robolectric and no more. The engine
 * stand-in's lines show what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
	@Test
	public void play() throws Exception {
		// Android log calls are echoed to standard output, so the run's trace appears with the
		// test output.
		ShadowLog.stream = System.out;
		DeviceRegistryStandIn.start();
		MarketStandIn.register(RuntimeEnvironment.getApplication());

		ActivityController<CEActivity> controller = Robolectric.buildActivity(CEActivity.class).create().start().resume();
		CEActivity activity = controller.get();

		// Level 80 of scale 100 is 80 percent. Following BatteryManager's units, temperature 250
		// is 25.0 °C (tenths of a degree) and voltage 4100 is millivolts.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
		activity.sendBroadcast(battery);
		// Draining the main looper lets the broadcast's receiver and anything it posted run before
		// rendering starts.
		shadowOf(Looper.getMainLooper()).idle();

		// Robolectric runs no GL thread: drive the renderer as GLSurfaceView would.
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The activity's content view is a GLSurfaceView, and its renderer is read from the view's
		// private field.
		CERenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		GL10 gl = GL10StandIn.create();
		renderer.onSurfaceCreated(gl, null);
		// A 480 by 800 portrait surface, sized as a phone's would be.
		renderer.onSurfaceChanged(gl, 480, 800);
		renderer.onDrawFrame(gl);

		CEActivity.setTouchBlockingMode(0);
		long now = SystemClock.uptimeMillis();
		// The down and up share a down time and position (100, 200) and are 50 ms apart, so
		// together they make a single tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
		// Frames hand queued touches to the engine, so these draws deliver the tap.
		for (int frame = 0; frame < 3; frame++) {
			renderer.onDrawFrame(gl);
		}

		// The back key goes straight to the activity's key handlers, down before up.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// Draining the looper after the resume runs whatever the resume posted, before the full
		// teardown.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}
}
