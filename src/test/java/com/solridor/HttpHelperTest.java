/*
 * Calls HttpHelper's blocking get and post and its non-blocking post, then reads the engine's
 * lines through Game to see what each call delivered. The return codes checked are 1 for success,
 * -2 for an unknown scheme, -3 when no connection or answer comes and -4 for an error status. Each
 * delivered line carries the request id, the code, the byte count and the body.
 */
package com.solridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solridor.host.DeviceRegistryStandIn;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** HTTPS for the engine, against the registry stand-in and a server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	private final HttpHelper http = new HttpHelper();
	private final byte[] buffer = new byte[4096];
	private Game game;
	/**
	 * The field is static, so the port 8443 server and its four contexts are made once and shared
	 * by every test. Binding the port a second time would fail.
	 */
	private static HttpsServer own = null;

	@Before
	public void startServers() throws Exception {
		DeviceRegistryStandIn.start();
		if (own == null) {
			own = DeviceRegistryStandIn.serve(8443);
			own.createContext("/pond", exchange -> DeviceRegistryStandIn.answer(exchange, 200, "frogs=3"));
			own.createContext("/broken", exchange -> DeviceRegistryStandIn.answer(exchange, 500, "pond drained"));
			own.createContext("/large", exchange -> DeviceRegistryStandIn.answer(exchange, 200, "x".repeat(6000)));
			// This handler never answers or closes the exchange, so a client waits until its own
			// timeout.
			own.createContext("/stall", exchange -> { });
		}
		game = Game.start();
		// Marking after the start means engine() shows only this test's lines.
		game.mark();
	}

	@Test
	public void postAndGetGiveTheBodyOnSuccess() {
		assertEquals(1, http.httpPost("https://devices.example/deviceregistry/service", "BUILD_MODEL=treefrog", 1, true, buffer));
		assertTrue(game.engine().get(0).startsWith("nativeDelivertHttpData 1 1 "));
		assertTrue(game.engine().get(0).contains("REGISTERED_MODEL=treefrog"));
		// A URL with no scheme is accepted. The body frogs=3 is 7 bytes, hence the 7 in the line.
		assertEquals(1, http.httpGet("devices.example:8443/pond", 2, true, buffer));
		assertEquals("nativeDelivertHttpData 2 1 7 frogs=3", game.engine().get(1));
	}

	@Test
	public void failuresGiveTheirCodes() {
		assertEquals(-2, http.httpGet("httpsx://devices.example/pond", 3, true, buffer));
		// Nothing listens on port 1, so the connection fails with -3.
		assertEquals(-3, http.httpPost("https://devices.example:1/pond", "", 4, true, buffer));
		// A 500 status gives -4, but the body is still delivered: "pond drained" is 12 bytes.
		assertEquals(-4, http.httpGet("https://devices.example:8443/broken", 5, true, buffer));
		assertEquals(List.of("nativeDelivertHttpData 3 -2 0 ", "nativeDelivertHttpData 4 -3 0 ",
				"nativeDelivertHttpData 5 -4 12 pond drained"), game.engine());
	}

	@Test
	public void bodyIsCutAtTheBuffer() {
		assertEquals(1, http.httpGet("https://devices.example:8443/large", 6, true, buffer));
		// 6000 bytes of x are cut at the 4096-byte buffer, and the count reports 4096.
		assertTrue(game.engine().get(0).startsWith("nativeDelivertHttpData 6 1 4096 xxx"));
	}

	@Test
	public void aServerThatNeverAnswersTimesOut() throws Exception {
		// Running the call on another thread with a 60 s cap makes a hang fail this test instead
		// of blocking the run.
		CompletableFuture<Integer> get = CompletableFuture.supplyAsync(() -> http.httpGet("https://devices.example:8443/stall", 7, true, buffer));
		assertEquals(-3, (int) get.get(60, TimeUnit.SECONDS));
	}

	@Test
	public void nonBlockingPostDeliversToTheEngine() throws Exception {
		// The call returns at once, and the delivery reaches the engine later.
		HttpHelper.staticHttpPostNonBlock("devices.example/deviceregistry/service", "BUILD_MODEL=bullfrog", 42, 1);
		game.awaitEngine("nativeDelivertHttpData 42 1 ");
	}
}
