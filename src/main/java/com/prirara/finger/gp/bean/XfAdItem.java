/*
 * Carries one ad entry as twenty-one strings and moves it between Android components as a
 * Parcelable. The fields include an id, a name, an image address, a package name, a version code
 * and name, a package download address and size, a title, a description, button text, a detail, a
 * link, a sequence number and a token. The Parcel constructor and writeToParcel handle every field
 * as a string in one fixed order, so the two lists must stay in step.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XfAdItem implements Parcelable{
    private String id;//广告id
    private String ct;
    private String nm;//广告名称
    private String iu;//广告图片地址
    private String pn;//广告包名
    /**
     * The version code and the package size are kept as strings, so a caller that needs a number
     * must parse it.
     */
    private String vc;//下载应用版本号
    private String vn;//下载应用版本名称
    private String pu;//安装包下载地址
    private String sz;//安装包大小
    private String ctn;//广告内容标题
    private String sctn;//广告内容描述
    private String sbt;//广告按钮
    private String dc;//广告详情
    private String ssu;//广告地址
    private String aaa;
    private String xxx;
    private String yyy;
    private String zzz;
    private String ud;
    private String snum;//序号
    private String token;
    /**
     * Leaves all twenty-one fields null. Such an object written to a Parcel stores null strings,
     * and the Parcel constructor reads them back as null.
     */
    public XfAdItem() {
    }

    /**
     * Reads the twenty-one strings in the order writeToParcel writes them. If a field is added,
     * removed or moved in one method but not the other, every later value lands in the wrong
     * field.
     */
    protected XfAdItem(Parcel in) {
        id = in.readString();
        ct = in.readString();
        nm = in.readString();
        iu = in.readString();
        pn = in.readString();
        vc = in.readString();
        vn = in.readString();
        pu = in.readString();
        sz = in.readString();
        ctn = in.readString();
        sctn = in.readString();
        sbt = in.readString();
        dc = in.readString();
        ssu = in.readString();
        aaa = in.readString();
        xxx = in.readString();
        yyy = in.readString();
        zzz = in.readString();
        ud = in.readString();
        snum = in.readString();
        token = in.readString();
    }

    /**
     * Android uses this static field to rebuild an XfAdItem and arrays of them. createFromParcel
     * hands off to the Parcel constructor, and newArray returns an empty array of the given size.
     */
    public static final Creator<XfAdItem> CREATOR = new Creator<XfAdItem>() {
        @Override
        public XfAdItem createFromParcel(Parcel in) {
            return new XfAdItem(in);
        }

        @Override
        public XfAdItem[] newArray(int size) {
            return new XfAdItem[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor, which is the only special content this flag
     * marks.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getIu() {
        return iu;
    }

    public void setIu(String iu) {
        this.iu = iu;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getVc() {
        return vc;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public String getPu() {
        return pu;
    }

    public void setPu(String pu) {
        this.pu = pu;
    }

    public String getSz() {
        return sz;
    }

    public void setSz(String sz) {
        this.sz = sz;
    }

    public String getCtn() {
        return ctn;
    }

    public void setCtn(String ctn) {
        this.ctn = ctn;
    }

    public String getSctn() {
        return sctn;
    }

    public void setSctn(String sctn) {
        this.sctn = sctn;
    }

    public String getSbt() {
        return sbt;
    }

    public void setSbt(String sbt) {
        this.sbt = sbt;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public String getSsu() {
        return ssu;
    }

    public void setSsu(String ssu) {
        this.ssu = ssu;
    }

    public String getAaa() {
        return aaa;
    }

    public void setAaa(String aaa) {
        this.aaa = aaa;
    }

    public String getXxx() {
        return xxx;
    }

    public void setXxx(String xxx) {
        this.xxx = xxx;
    }

    public String getYyy() {
        return yyy;
    }

    public void setYyy(String yyy) {
        this.yyy = yyy;
    }

    public String getZzz() {
        return zzz;
    }

    public void setZzz(String zzz) {
        this.zzz = zzz;
    }

    public String getUd() {
        return ud;
    }

    public void setUd(String ud) {
        this.ud = ud;
    }

    public String getSnum() {
        return snum;
    }

    public void setSnum(String snum) {
        this.snum = snum;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    /**
     * Uses writeString for every field, in the order the Parcel constructor reads them; flags is
     * not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ct);
        dest.writeString(nm);
        dest.writeString(iu);
        dest.writeString(pn);
        dest.writeString(vc);
        dest.writeString(vn);
        dest.writeString(pu);
        dest.writeString(sz);
        dest.writeString(ctn);
        dest.writeString(sctn);
        dest.writeString(sbt);
        dest.writeString(dc);
        dest.writeString(ssu);
        dest.writeString(aaa);
        dest.writeString(xxx);
        dest.writeString(yyy);
        dest.writeString(zzz);
        dest.writeString(ud);
        dest.writeString(snum);
        dest.writeString(token);
    }
}
