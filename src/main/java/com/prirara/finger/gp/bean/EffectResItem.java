/*
 * An effect resource record with eleven private string fields behind getters and setters, carried
 * across a Parcel. Only those eleven strings are parceled. An item rebuilt through CREATOR
 * therefore keeps groupName "", groupId -1, fromApk 1, previewResId 0 and otherContext null,
 * whatever the sender held.
 */
package com.prirara.finger.gp.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class EffectResItem implements Parcelable {

	private String effect_name;
	private String package_name;
	private String effect_image_url;
	private String effect_asset_url;
	private String effect_id;
	private String category_id;
	private String insert_time;
	/**
	 * Kept as text, so any numeric use needs parsing.
	 */
	private String weight;
	private String local_res_path;
	private String scene_path;
	private String resource_version;

	// -----此处为网络获取资源和本地assets包里资源共用部分
	public String groupName = "";
	/**
	 * Not parceled; set it again after unparceling.
	 */
	public int groupId = -1;
	/**
	 * Defaults to 1, whereas EffectInfo starts its own fromApk at 0.
	 */
	public int fromApk = 1;//次字段保留，都从apk中拿
	public int previewResId = 0;
	/**
	 * A Context cannot be parceled, so the receiver of a parceled item must supply its own.
	 */
	public Context otherContext = null;


	public EffectResItem() {
	}

	public String getEffect_name() {
		return effect_name;
	}

	public void setEffect_name(String effect_name) {
		this.effect_name = effect_name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getEffect_image_url() {
		return effect_image_url;
	}

	public void setEffect_image_url(String effect_image_url) {
		this.effect_image_url = effect_image_url;
	}

	public String getEffect_asset_url() {
		return effect_asset_url;
	}

	public void setEffect_asset_url(String effect_asset_url) {
		this.effect_asset_url = effect_asset_url;
	}

	public String getEffect_id() {
		return effect_id;
	}

	public void setEffect_id(String effect_id) {
		this.effect_id = effect_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLocal_res_path() {
		return local_res_path;
	}

	public void setLocal_res_path(String local_res_path) {
		this.local_res_path = local_res_path;
	}

	public String getScene_path() {
		return scene_path;
	}

	public void setScene_path(String scene_path) {
		this.scene_path = scene_path;
	}

	public String getResource_version() {
		return resource_version;
	}

	public void setResource_version(String resource_version) {
		this.resource_version = resource_version;
	}

	/**
	 * Field initializers run before this body, so the non-parceled public fields keep their
	 * defaults. The eleven reads must follow writeToParcel's order exactly.
	 */
	public EffectResItem(Parcel parcel) {
		effect_name = parcel.readString();
		package_name = parcel.readString();
		effect_image_url = parcel.readString();
		effect_asset_url = parcel.readString();
		effect_id = parcel.readString();
		category_id = parcel.readString();
		insert_time = parcel.readString();
		weight = parcel.readString();
		local_res_path = parcel.readString();
		scene_path = parcel.readString();
		resource_version = parcel.readString();
	}

	/**
	 * Writes only the private string fields, in the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(effect_name);
		parcel.writeString(package_name);
		parcel.writeString(effect_image_url);
		parcel.writeString(effect_asset_url);
		parcel.writeString(effect_id);
		parcel.writeString(category_id);
		parcel.writeString(insert_time);
		parcel.writeString(weight);
		parcel.writeString(local_res_path);
		parcel.writeString(scene_path);
		parcel.writeString(resource_version);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EffectResItem> CREATOR = new Creator<EffectResItem>() {
		@Override
		public EffectResItem createFromParcel(Parcel in) {
			return new EffectResItem(in);
		}

		@Override
		public EffectResItem[] newArray(int size) {
			return new EffectResItem[size];
		}
	};
}
