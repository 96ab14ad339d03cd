/*
 * Extracts the resultStatus code from the payment SDK's result string. Call parseResult once after
 * construction, because getResultStatus only reports what that call stored.
 */
package com.quavafen.pay.strategy.alipay;

import android.text.TextUtils;

/**
 * @Desc 支付宝支付结果：reads the SDK's result string, e.g.
 *       "resultStatus={9000};memo={...};result={...}".
 */
public class AlipayResult {

    private final String rawResult;
    private String resultStatus;

    public AlipayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Takes the value inside the braces after "resultStatus=". A result without it leaves the
     * status null.
     */
    public void parseResult() {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            String item = part.trim();
            if (item.startsWith("resultStatus=")) {
                String value = item.substring("resultStatus=".length());
                int start = value.indexOf('{');
                int end = value.lastIndexOf('}');
                // For example, "resultStatus={9000}" leaves "{9000}", with the braces at 0 and 5,
                // which gives "9000". Without braces the raw value is kept, and a later
                // resultStatus part overwrites an earlier one.
                resultStatus = (start >= 0 && end > start) ? value.substring(start + 1, end) : value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
