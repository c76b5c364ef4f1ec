package com.dl.lefinancial.host;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

/**
 * Host adjustment: on Android, URL.getContent() of a picture is the connection's InputStream; the
 * desktop JVM under Robolectric turns it into an AWT image source instead. This gives the JVM
 * Android's answer. The app's own code stays as it is.
 */
public final class AndroidContentHandlers {
	private AndroidContentHandlers() {
	}

	public static void install() {
		try {
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				@Override
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						@Override
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadyInstalled) {
			// one factory per JVM: an earlier test installed it
		}
	}
}
