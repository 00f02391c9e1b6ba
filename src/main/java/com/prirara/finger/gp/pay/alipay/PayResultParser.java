package com.prirara.finger.gp.pay.alipay;

/**
 * Reads an Alipay result string, "resultStatus={9000};memo={...};result={...}": status 9000
 * paid, 8000 being confirmed, anything else not paid.
 */
public class PayResultParser {
    private String resultStatus = "";

    public PayResultParser(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
