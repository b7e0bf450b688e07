/*
 * Feeds touches, keys and broadcasts into CEActivity after Game.start and checks what they
 * produced. Touches are checked in the TouchHandler queue, the back key and battery in the
 * engine's lines, and screen events in CEActivity.screenOn. TouchHandler keeps static state across
 * tests, so restoreTouchDefaults puts back scale 1, blocking mode and an empty queue after each
 * test.
 */
package com.solridor.PoptheFrog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solridor.Game;
import com.solridor.TouchHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Touches, the back key, battery and screen broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	@After
	public void restoreTouchDefaults() {
		// Without this reset, a later test would see the 0.5 and 2.0 scale or non-blocking mode.
		TouchHandler.scaleX = TouchHandler.scaleY = 1.0f;
		TouchHandler.blockingMode = true;
		TouchHandler.noTouchEvents = 0;
	}

	/** An event with one pointer per id, the i-th at (10*(i+1), 20*(i+1)). */
	private static MotionEvent touch(int action, int... ids) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 * (i + 1);
			coords[i].y = 20 * (i + 1);
		}
		// The pointer count is ids.length, the times are 0 and the x and y precision is 1.
		return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Dispatches the event through the activity and returns what it queued. */
	private static float[] queued(CEActivity activity, MotionEvent event) {
		// Emptying the queue first means the copy below holds only this event's entries.
		TouchHandler.noTouchEvents = 0;
		activity.dispatchTouchEvent(event);
		// Each queued entry is four floats, read from the asserts as pointer id, state, x and y.
		return Arrays.copyOf(TouchHandler.touchEvents, TouchHandler.noTouchEvents * 4);
	}

	@Test
	public void touchesAreQueuedScaledWithTheirStates() {
		CEActivity activity = Game.start().activity();
		// With blocking mode off, dispatch returns without waiting for a frame.
		CEActivity.setTouchBlockingMode(0);
		TouchHandler.scaleX = 0.5f;
		TouchHandler.scaleY = 2.0f;
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The coordinates are scaled, x 10 × 0.5 = 5 and y 20 × 2.0 = 40, and a down is queued
		// with state 0.
		assertArrayEquals(new float[] {0, 0, 5, 40}, queued(activity, touch(MotionEvent.ACTION_DOWN, 0)), 0);
		// ACTION_UP is queued with state 10.
		assertArrayEquals(new float[] {0, 10, 5, 40}, queued(activity, touch(MotionEvent.ACTION_UP, 0)), 0);
		// The pointer at index 1 goes down and gets state 0 at (20 × 0.5, 40 × 2.0) = (10, 80),
		// while the other pointer is queued with state 1.
		assertArrayEquals(new float[] {0, 1, 5, 40, 1, 0, 10, 80}, queued(activity, touch(MotionEvent.ACTION_POINTER_DOWN | second, 0, 1)), 0);
		// ids 1 and 2 down at indices 0 and 1; the one with id 2 is lifted
		assertArrayEquals(new float[] {1, 1, 5, 40, 2, 2, 10, 80}, queued(activity, touch(MotionEvent.ACTION_POINTER_UP | second, 1, 2)), 0);
		// A cancel is queued with state 3.
		assertArrayEquals(new float[] {0, 3, 5, 40}, queued(activity, touch(MotionEvent.ACTION_CANCEL, 0)), 0);
	}

	@Test
	public void onlyBlockingModeWaitsForTheFrame() {
		CEActivity activity = Game.start().activity();
		long start = System.currentTimeMillis();
		queued(activity, touch(MotionEvent.ACTION_MOVE, 0));
		// The 900 ms lower bound shows that blocking mode held the dispatch for about a second.
		assertTrue(System.currentTimeMillis() - start >= 900);
		CEActivity.setTouchBlockingMode(0);
		start = System.currentTimeMillis();
		queued(activity, touch(MotionEvent.ACTION_MOVE, 0));
		// In non-blocking mode the same dispatch returns well under 500 ms.
		assertTrue(System.currentTimeMillis() - start < 500);
	}

	@Test
	public void backPressAndReleaseReachTheEngineOtherKeysDoNot() {
		Game game = Game.start();
		CEActivity activity = game.activity();
		game.mark();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// Both lines carry key code 4, KEYCODE_BACK, and the second number is 0 for the press and
		// 1 for the release.
		assertEquals(List.of("nativeKeyAction 4 0", "nativeKeyAction 4 1"), game.engine());
		game.mark();
		// A repeated back press (repeat count 1) adds no engine line, as the empty list below
		// shows.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		// Volume keys return false so that the system still handles them.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(List.of(), game.engine());
	}

	@Test
	public void batteryBroadcastReachesTheEngine() {
		Game game = Game.start();
		game.mark();
		// The level, scale, temperature and voltage reach the engine as four numbers in this
		// order.
		game.activity().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
				.putExtra("scale", 100).putExtra("temperature", 310).putExtra("voltage", 3900));
		// The receiver runs only when the main looper idles, so without this the engine line would
		// not be there yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("batteryStatus 45 100 310 3900"), game.engine());
	}

	@Test
	public void screenBroadcastsSetScreenOn() {
		CEActivity activity = Game.start().activity();
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// screenOn is a static field of CEActivity, so it keeps its value across activities and
		// tests.
		assertFalse(CEActivity.screenOn);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CEActivity.screenOn);
	}
}
