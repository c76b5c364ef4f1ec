// Stand-in for the changed Volley the app was built on (not served): the error handed to a
// request's Response.ErrorListener when the request fails (no answer, timeout, or an HTTP status
// outside 200..299).
package com.android.volley;

public class VolleyError extends Exception {

	private static final long serialVersionUID = 1L;

	public VolleyError(String message) {
		super(message);
	}

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
