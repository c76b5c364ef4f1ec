/*
 * A test HTTP proxy. The constructor starts a local HttpServer on a free port and makes it the
 * http proxy. handle counts each request under its name, may block it on the release latch, then
 * answers from answers or forwards it to the StubServer port. Tests write answers, held and
 * release from their own thread while handler threads read them, which is why these are concurrent
 * maps, a volatile field and a latch. Set answers or held before the screen sends its request, and
 * call close() last.
 */
package com.dl.lefinancial;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A proxy in front of the stand-in server for what its fixed data cannot give (another answer, a
 * failed or slow one), for http requests: a path (after /LeLiCai/) in answers gets that answer
 * (FAIL: HTTP 500 with no body), the held path waits for release, every other request goes on to
 * the stand-in. close() points the app back at the stand-in.
 */
final class Front implements HttpHandler {
	static final String FAIL = "HTTP 500";
	final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
	/**
	 * The latch works once: after countDown, by a test or by close(), every later request for held
	 * passes straight through.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	volatile String held = "";
	private final int stub = StubServer.start();
	private final HttpServer server;

	Front() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		// Each request gets its own thread, so a held request blocks only that thread while other
		// requests are still answered.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	int hits(String name) {
		return hits.containsKey(name) ? hits.get(name).get() : 0;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// For example, "/LeLiCai/news/list" gives "news/list". A path without the prefix keeps its
		// leading slash.
		String name = exchange.getRequestURI().getPath().replaceFirst("^/LeLiCai/", "");
		// Calling putIfAbsent and then get keeps two first requests for one name from losing a
		// count.
		hits.putIfAbsent(name, new AtomicInteger());
		hits.get(name).incrementAndGet();
		byte[] body = read(exchange.getRequestBody());
		try {
			if (name.equals(held)) {
				release.await(60, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		int code = 200;
		byte[] answer;
		if (FAIL.equals(answers.get(name))) {
			code = 500;
			answer = new byte[0];
		} else if (answers.containsKey(name)) {
			answer = answers.get(name).getBytes("UTF-8");
		} else {
			HttpURLConnection on = (HttpURLConnection) exchange.getRequestURI().toURL()
					.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", stub)));
			on.setRequestMethod(exchange.getRequestMethod());
			if (body.length > 0) {
				on.setDoOutput(true);
				on.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
				on.getOutputStream().write(body);
			}
			code = on.getResponseCode();
			// Responses of 400 and above come through the error stream. read() takes a null stream
			// as an empty body.
			answer = read(code < 400 ? on.getInputStream() : on.getErrorStream());
		}
		// -1 tells HttpExchange there is no body; 0 would mean a chunked body.
		exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	void close() {
		release.countDown();
		System.setProperty("http.proxyPort", String.valueOf(stub));
		server.stop(0);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
