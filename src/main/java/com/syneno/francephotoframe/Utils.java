/*
 * Holds a static width and height, both zero until assigned.
 */
package com.syneno.francephotoframe;

public class Utils {
	public static int width = 0, height = 0;
}
