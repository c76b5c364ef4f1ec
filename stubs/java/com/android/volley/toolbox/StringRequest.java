// Stand-in for the changed Volley the app was built on (not served): a request whose answer is
// handed to the listener as text. Callers override getStrParams() for the JSON body.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

public class StringRequest extends Request<String> {

	private final Response.Listener<String> mListener;

	public StringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected String parseResponse(String text) {
		return text;
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
