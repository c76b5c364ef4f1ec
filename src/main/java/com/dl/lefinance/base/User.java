/*
 * Plain data holder for one cached message, with every field kept as a string.
 */
package com.dl.lefinance.base;

/**
 * 缓存的一条消息（DBHelper）
 */
public class User {
	public String maxId;
	public String content;
	public String createdate;
}
