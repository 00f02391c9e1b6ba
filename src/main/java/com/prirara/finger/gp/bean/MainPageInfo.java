/*
 * Serializable holder that groups a list of BannerInfo, two lists of OnlineWallpaperInfo and one
 * EffectRecommendInfo; the three lists start empty, while resrecommend stays null until set.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MainPageInfo implements Serializable {

	private static final long serialVersionUID = -1376126057415736836L;

	public ArrayList<BannerInfo> banner = new ArrayList<BannerInfo>();
	public ArrayList<OnlineWallpaperInfo> wallpaper_follower = new ArrayList<OnlineWallpaperInfo>();
	public ArrayList<OnlineWallpaperInfo> wallpaper_popularposts = new ArrayList<OnlineWallpaperInfo>();
	public EffectRecommendInfo resrecommend;

}
