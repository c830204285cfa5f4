/*
 * Holds the device id that other classes read as one shared static value.
 */
package com.alsavel.poem;

public class Constants {
	/** The device's ANDROID_ID, set by MainActivity at start and sent with the update check. */
	public static String DEVICE_ID = "";
}
