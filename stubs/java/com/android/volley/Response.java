// Stand-in for the changed Volley the app was built on (not served): the callbacks of a request,
// both called on the main thread.
package com.android.volley;

public class Response {

	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
