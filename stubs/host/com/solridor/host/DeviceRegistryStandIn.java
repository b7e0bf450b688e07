/*
 * Stand-in for the game's device-registry server (a game's server is not rebuilt). It serves HTTPS
 * on 127.0.0.1:443 as devices.example, the address the code names, which the hosts file given by
 * -Djdk.net.hosts.file points at this machine; its key pair, made at build time, is the trust store
 * given by -Djavax.net.ssl.trustStore. It takes the form posts to /deviceregistry/service and
 * /deviceregistry/service/crashdump, keeps what it received, and answers a registration with a
 * form-encoded reply built from the posted fields.
 */
package com.solridor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DeviceRegistryStandIn {
	private static DeviceRegistryStandIn running = null;

	/** The registrations received, each as its posted fields. */
	public final List<Map<String, String>> registrations = new ArrayList<>();
	/** The crash dumps received, each as its posted fields. */
	public final List<Map<String, String>> crashDumps = new ArrayList<>();

	/** Starts the stand-in on port 443 once per process and returns it. */
	public static synchronized DeviceRegistryStandIn start() throws Exception {
		if (running == null) {
			DeviceRegistryStandIn registry = new DeviceRegistryStandIn();
			HttpsServer server = serve(443);
			server.createContext("/deviceregistry/service", exchange -> registry.register(exchange));
			server.createContext("/deviceregistry/service/crashdump", exchange -> registry.crashDump(exchange));
			running = registry;
		}
		return running;
	}

	/** An HTTPS server for devices.example on 127.0.0.1 at the given port, started, with no contexts yet. */
	public static HttpsServer serve(int port) throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.start();
		return server;
	}

	/** Answers with the given status and body. */
	public static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> fields(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			String[] keyAndValue = pair.split("=", 2);
			if (keyAndValue.length == 2) {
				fields.put(URLDecoder.decode(keyAndValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String field(String name, String value) {
		return name + "=" + URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
	}

	private void register(HttpExchange exchange) throws IOException {
		Map<String, String> device = fields(exchange);
		synchronized (this) {
			registrations.add(device);
		}
		System.out.println("DeviceRegistryStandIn: registered " + device.get("BUILD_MODEL") + " with " + device.size() + " fields");
		answer(exchange, 200, field("REGISTERED_MODEL", device.get("BUILD_MODEL")) + "&" + field("REGISTERED_GPU", device.get("GL_RENDERER"))
				+ "&" + field("DEVICE_NUMBER", String.valueOf(registrations.size())));
	}

	private void crashDump(HttpExchange exchange) throws IOException {
		Map<String, String> dump = fields(exchange);
		synchronized (this) {
			crashDumps.add(dump);
		}
		System.out.println("DeviceRegistryStandIn: crash dump from " + dump.get("DEVICE_FINGERPRINT"));
		answer(exchange, 200, field("RECEIVED", "CRASH_DATA"));
	}
}
