/*
 * Checks what Game.start hands the engine and how the activity lifecycle reaches it. It covers the
 * hardware and display lines, portrait versus landscape, colour depth on a small display, and
 * receiver registration and removal. It also checks that the device UUID persists across launches.
 * Assertions read the engine lines recorded for the game, Robolectric's logs and private fields.
 */
package com.solridor.PoptheFrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;

import com.solridor.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The start and the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Compares by identity against every receiver registered with the application, so it is true
	 * only if that very object is registered.
	 */
	private static boolean registered(Object receiver) {
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver == receiver)
				return true;
		}
		return false;
	}

	@Test
	public void startHandsTheEngineTheDeviceAndTheLifecycleReachesIt() {
		Game game = Game.start();
		CEActivity activity = game.activity();
		List<String> engine = game.engine();
		// The hardware line begins with the arch, carries the VFP, VFPv3 and NEON flags set to 1,
		// and ends with the bogomips. The scanned 996.14 appears as 996.
		assertTrue(engine.toString(), engine.stream().anyMatch(line -> line.startsWith("setHardwareIds arch=") && line.contains(" vfp=1 vfpv3=1 neon=1 ") && line.endsWith("bogomips=996")));
		// In portrait the width comes first: 320 then 470.
		assertTrue(engine.contains("setDisplayResolution 320 470"));
		assertTrue(engine.contains("setAPKPath " + activity.getApplicationInfo().sourceDir));
		assertTrue(engine.contains("setStoragePath " + activity.getFilesDir().getAbsolutePath()));
		assertTrue(engine.contains("nativeResume"));
		assertNotNull(game.view());
		assertSame(activity, CEActivity.mInstance);
		// Both receivers are private fields, read by reflection so that the same objects can be
		// checked after the teardown.
		Object battery = ReflectionHelpers.getField(activity, "batteryReceiver");
		Object screen = ReflectionHelpers.getField(activity, "screenReceiver");
		assertTrue(registered(battery) && registered(screen));

		// Only lines recorded after the mark are returned by engine(), so the next check sees the
		// teardown alone.
		game.mark();
		game.controller.pause().stop().destroy();
		// Pause and destroy reach the engine as one line each, in that order. The stop adds no
		// line.
		assertEquals(List.of("nativePause", "nativeOnDestroy"), game.engine());
		assertFalse(registered(battery) || registered(screen));
	}

	@Test
	public void landscapeDisplayKeepsTheEnginePaused() {
		// In landscape the resolution is reported width-first as 470 by 320, and no nativeResume
		// is sent.
		RuntimeEnvironment.setQualifiers("+land");
		Game game = Game.start();
		assertFalse(game.engine().contains("nativeResume"));
		assertTrue(game.engine().contains("setDisplayResolution 470 320"));
	}

	@Test
	public void smallDisplayChoosesSixteenBitColour() {
		// On a 240 by 380 dp display, the start logs its choice under tag CE and requests RGB_565
		// on the view.
		RuntimeEnvironment.setQualifiers("w240dp-h380dp");
		Game game = Game.start();
		assertTrue(ShadowLog.getLogsForTag("CE").stream().anyMatch(log -> log.msg.equals("Choosing RGB_565")));
		assertEquals(PixelFormat.RGB_565, (int) ReflectionHelpers.getField(game.view(), "mRequestedFormat"));
	}

	@Test
	public void deviceUuidIsTheSameOnASecondLaunch() {
		// Clearing the cached UUID makes the factory go to storage. The second launch must then
		// return the id saved in device_id.xml by the first.
		ReflectionHelpers.setStaticField(com.solridor.DeviceUuidFactory.class, "uuid", null);
		Game.start();
		String first = RuntimeEnvironment.getApplication().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null);
		assertNotNull(first);
		ReflectionHelpers.setStaticField(com.solridor.DeviceUuidFactory.class, "uuid", null);
		Game.start();
		assertEquals(first, ReflectionHelpers.getStaticField(com.solridor.DeviceUuidFactory.class, "uuid").toString());
	}
}
