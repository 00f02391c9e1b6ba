/*
 * Plain holder for a wallpaper name and an engine version string.
 */
package com.prirara.finger.gp.bean;

public class AppXmlInfo {

	public String wallpaperName;
	public String engineVersion;

	public AppXmlInfo() {

	}

}
