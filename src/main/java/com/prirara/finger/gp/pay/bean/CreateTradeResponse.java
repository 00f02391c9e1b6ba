package com.prirara.finger.gp.pay.bean;

/** The server's answer to a new trade: code 0 when created, else message says why. */
public class CreateTradeResponse {
    public int code;
    public String message;
    public String tradeNo;
    public String tradeData;
    public double amount;
}
