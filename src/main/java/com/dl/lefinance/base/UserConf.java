package com.dl.lefinance.base;

/**
 * SharedPreferences 文件名
 */
public class UserConf {
	/** 用户：userId, mobile, password, userType, realname, idnumber, isChoujiang, isXinQifu, isActiveEnd, isDialog */
	public static final String SHAREDPREFERENCES_NAME = "user";
	/** 上次引导页的 versionName */
	public static final String SHAREDPREFERENCES_NAMESTART = "start";
	/** 每天缓存的浦发收益 */
	public static final String SHAREDPREFERENCES_WORKED_EARN = "worked_earn";
}
