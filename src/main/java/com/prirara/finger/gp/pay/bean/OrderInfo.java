package com.prirara.finger.gp.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The goods being paid for (a shop effect, by its shop id) and, once the server has created
 * the trade, the trade's number, pay data and amount.
 */
public class OrderInfo implements Parcelable {
    public int goodsId;
    public String iconUrl;
    public String name;
    public String tradeNo;
    public String tradeData;
    public double amount;

    public OrderInfo() {
    }

    protected OrderInfo(Parcel in) {
        goodsId = in.readInt();
        iconUrl = in.readString();
        name = in.readString();
        tradeNo = in.readString();
        tradeData = in.readString();
        amount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goodsId);
        dest.writeString(iconUrl);
        dest.writeString(name);
        dest.writeString(tradeNo);
        dest.writeString(tradeData);
        dest.writeDouble(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
