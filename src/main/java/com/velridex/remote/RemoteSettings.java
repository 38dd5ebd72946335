/*
 * Holds the preference key for the image file cache limit, which is read in megabytes.
 */
package com.velridex.remote;

public class RemoteSettings {

	public final static String CACHE_SIZE = "cache_size";
	
}
