// Stand-in for the changed Volley the app was built on (not served): the error a request's
// getStrParams() may throw; it reaches the request's Response.ErrorListener.
package com.android.volley;

public class AuthFailureError extends VolleyError {

	private static final long serialVersionUID = 1L;

	public AuthFailureError(String message) {
		super(message);
	}
}
