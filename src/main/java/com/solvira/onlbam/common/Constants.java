/*
 * The server base URL and image prefix shared by network and web code, plus the dark-mode and
 * chat-status enums.
 */
package com.solvira.onlbam.common;

public class Constants {

	// No trailing slash: callers append paths starting with "/".
	public static final String SERVER_URL = "http://127.0.0.1:18091";
	// Prefix for relative image paths.
	public static final String IMAGE_URL = SERVER_URL + "/";

	public enum EnumDarkMode { ON, OFF }

	public enum EnumChatStatus { WAIT, ING }

} // class
