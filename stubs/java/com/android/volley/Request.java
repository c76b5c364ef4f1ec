// Stand-in for the changed Volley the app was built on (not served): one HTTP request. The change
// the app relies on is getStrParams(), the request body as a JSON text (null for no body).
// RequestQueue sends it; the subclass turns the answer's text into T and hands it on.
package com.android.volley;

public abstract class Request<T> {

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	private final int mMethod;
	private final String mUrl;
	private final Response.ErrorListener mErrorListener;
	private volatile boolean mCanceled;
	private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(2500,
			DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

	public Request(int method, String url, Response.ErrorListener errorListener) {
		mMethod = method;
		mUrl = url;
		mErrorListener = errorListener;
	}

	int getMethod() {
		return mMethod;
	}

	String getUrl() {
		return mUrl;
	}

	/** Nothing more of this request is sent or delivered. */
	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
		mRetryPolicy = retryPolicy;
	}

	DefaultRetryPolicy getRetryPolicy() {
		return mRetryPolicy;
	}

	/** The request body, sent as application/json; null sends no body. */
	protected String getStrParams() throws AuthFailureError {
		return null;
	}

	/** Turns the answer's text into the response (called off the main thread). */
	protected abstract T parseResponse(String text);

	/** Hands the response to the listener (called on the main thread). */
	protected abstract void deliverResponse(T response);

	void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
