package com.prirara.finger.gp.pay.bean;

/** The server's record of a paid purchase: purchaseInfo is the bought effect's download URL. */
public class BuyShopResponse {
    public String purchaseInfo;
}
