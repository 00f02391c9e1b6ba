package com.prirara.finger.gp.bean;

/**
 * 推荐效果类型,用于配置广告
 */
public class EffectRecommendInfo {

	public String endesc; //英文描述
	public String zwdesc; //中文描述
	public String pic;
	/**
	 * type is a plain int. Nothing here rejects values other than 0 or 1.
	 */
	public int type; // 0:不展示，1:展示
}
