/*
 * Downloads an image with userId added as a query parameter, decodes it into a Drawable and then
 * closes the stream.
 */
package com.dl.base.downPic;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtilCode {
	public static Drawable loadImageFromUrl(String imageurl, String userId) {
		URL m;
		InputStream i = null;
		try {
			// imageurl must not already carry a query string, since "?userId=" is appended as is.
			m = new URL(imageurl + "?userId=" + userId);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(i, "src");
		if (i != null) {
			try {
				i.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return d;
	}
}
