package com.solridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solridor.PoptheFrog.CEActivity;
import com.solridor.host.DeviceRegistryStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The crash report. */
@RunWith(RobolectricTestRunner.class)
public class TopExceptionHandlerTest {
	private final UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void crashIsPostedWrittenAndPassedOn() throws Exception {
		DeviceRegistryStandIn registry = DeviceRegistryStandIn.start();
		List<Throwable> passedOn = new ArrayList<>();
		// The recording handler is installed before the start, so the game's handler takes it as
		// the one to pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		CEActivity activity = Game.start().activity();
		int before = registry.crashDumps.size();

		Throwable crash = new IllegalStateException("frog stuck", new ArithmeticException("lily pad"));
		// The default handler is now the game's, so the crash is raised straight into it.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		Map<String, String> dump = registry.crashDumps.get(before);
		// The report holds both the exception and its cause.
		assertTrue(dump.get("CRASH_DATA").contains("java.lang.IllegalStateException: frog stuck"));
		assertTrue(dump.get("CRASH_DATA").contains("java.lang.ArithmeticException: lily pad"));
		assertEquals("1.2", dump.get("GAME_VERSION"));
		try (FileInputStream trace = activity.openFileInput("stack.trace")) {
			// The file holds exactly the text that was posted.
			assertEquals(dump.get("CRASH_DATA"), new String(trace.readAllBytes(), StandardCharsets.UTF_8));
		}
		// The same throwable object is passed on, exactly once.
		assertEquals(List.of(crash), passedOn);
		assertSame(crash, passedOn.get(0));
	}
}
