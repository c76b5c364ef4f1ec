// Stand-in for the changed Volley the app was built on (not served): a request's timeout and
// retries. Each retry waits longer: timeout += timeout * backoffMult.
package com.android.volley;

public class DefaultRetryPolicy {

	public static final int DEFAULT_MAX_RETRIES = 1;
	public static final float DEFAULT_BACKOFF_MULT = 1f;

	final int timeoutMs;
	final int maxRetries;
	final float backoffMult;

	public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMult) {
		this.timeoutMs = timeoutMs;
		this.maxRetries = maxRetries;
		this.backoffMult = backoffMult;
	}
}
