// Stand-in for the Umeng update SDK: the newest version the update check found.
package com.umeng.update;

public class UpdateResponse {

	public int versionCode;
	public String versionName;
	public String updateLog;
}
