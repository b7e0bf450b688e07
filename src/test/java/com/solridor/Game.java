package com.solridor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.solridor.PoptheFrog.CEActivity;
import com.solridor.host.MarketStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: starts the game as Android would, and reads what reached the engine stand-in since
 * the helper was made.
 */
public class Game {
	private static final Path ENGINE_LOG = Paths.get(System.getenv("SOLRIDOR_ENGINE_LOG"));

	public final MarketStandIn market = MarketStandIn.register(RuntimeEnvironment.getApplication());
	public ActivityController<CEActivity> controller;
	private long mark = ENGINE_LOG.toFile().length();

	/**
	 * Builds CEActivity through create, start and resume, with the Market stand-in registered, and
	 * lets the main looper deliver what the start posted (the Market's binding among it).
	 */
	public static Game start() {
		Game game = new Game();
		game.controller = Robolectric.buildActivity(CEActivity.class).create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	public CEActivity activity() {
		return controller.get();
	}

	public CEGLSurfaceView view() {
		return (CEGLSurfaceView) ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0);
	}

	public CERenderer renderer() {
		return ReflectionHelpers.getField(view(), "mRenderer");
	}

	/** Forgets what reached the engine so far. */
	public void mark() {
		mark = ENGINE_LOG.toFile().length();
	}

	/** The engine's lines since the last mark. */
	public List<String> engine() {
		try {
			if (!Files.exists(ENGINE_LOG))
				return Arrays.asList();
			byte[] all = Files.readAllBytes(ENGINE_LOG);
			String since = new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
			return since.isEmpty() ? Arrays.asList() : Arrays.asList(since.split("\n"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits up to ten seconds for a line that starts so to reach the engine. */
	public void awaitEngine(String start) throws InterruptedException {
		for (int tries = 0; tries < 100 && engine().stream().noneMatch(line -> line.startsWith(start)); tries++) {
			Thread.sleep(100);
		}
		assertTrue(start + " in " + engine(), engine().stream().anyMatch(line -> line.startsWith(start)));
	}
}
