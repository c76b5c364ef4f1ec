// Stand-in for the Umeng update SDK: the listener UmengUpdateAgent calls on the main thread with
// the check's status (0 newer version, 1 none, 2 only-wifi and not on wifi, 3 no answer).
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int status, UpdateResponse response);
}
