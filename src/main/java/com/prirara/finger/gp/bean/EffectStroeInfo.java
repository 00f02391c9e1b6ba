package com.prirara.finger.gp.bean;

import java.util.ArrayList;

/**
 * 可以带回的字段: type,isnew,isapk,downloadcnt,apkdesc, 命名规范: CategoryId--中文小写_CategoryId--英文全名
 * _shopadsid,-如:1_baseinfo,-1_shopads
 */
public class EffectStroeInfo {

	public int downloaded = 0;// 0表示没有下载，1表示已经下载, 是否被下载过
	public String id;
	public int shopid;// 0-12,值对应categoryName表内字段, zw_0, zw_12
	public int category;
	public int type; //1普通apk,2自制apk,3自制资源
	/**
	 * effect_thumbnail and buyuser stay null until set. Among the fields, only downloaded has an
	 * explicit default.
	 */
	public ArrayList<String> effect_thumbnail;
	public int weight;// 权重
	public ArrayList<String> buyuser;// 空表示没有人购买, 有内容则表示已经被购买，并放入图片到购买者列表
	public boolean ispay;//是否付费
	public int downloadcnt;//下载数量
	public int isnew;// 是否是新上架的资源商品,有效显示一天
	public int buy_type;//1:新手包 2:免费下载 3:免费分成 4:付费获利 5:付费买断
	public String apkurl;
	public String apkname;
	public String zwapkdesc;
	public String  ywapkdesc;
	public String zwname;
	public String ywname;
	public String  buttondesc;
	public String smallicon;
	public String bigicon;
}
