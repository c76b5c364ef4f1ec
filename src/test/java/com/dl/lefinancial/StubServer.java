package com.dl.lefinancial;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the stand-in backend (stubs/server/server.py) once per JVM and points the JVM's proxy
 * settings at it, so every HttpURLConnection of the app (http and https) reaches it. The port is
 * -Dstub.port (0: a free one); the certificate is the one beside the trust store that surefire
 * passes (-Djavax.net.ssl.trustStore=.../stub-cert/trust.p12). The running port is kept in the
 * system property stub.server.port, which every Robolectric sandbox of the JVM sees.
 */
public final class StubServer {
	private StubServer() {
	}

	public static synchronized int start() {
		String running = System.getProperty("stub.server.port");
		if (running != null) {
			return Integer.parseInt(running);
		}
		int port;
		String trust = System.getProperty("javax.net.ssl.trustStore", "target/stub-cert/trust.p12");
		try {
			final Process server = new ProcessBuilder("python3", "stubs/server/server.py",
					"--port", System.getProperty("stub.port", "0"),
					"--cert", new File(trust).getParent())
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				@Override
				public void run() {
					server.destroy();
				}
			}));
			String line = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8")).readLine();
			if (line == null) {
				throw new IllegalStateException("the stand-in server did not start");
			}
			port = Integer.parseInt(line.trim());
		} catch (java.io.IOException e) {
			throw new IllegalStateException("cannot start the stand-in server", e);
		}
		System.setProperty("stub.server.port", String.valueOf(port));
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
		return port;
	}
}
