/*
 * Splits the Alipay SDK's result string, resultStatus={..};memo={..};result={..}, into its three
 * values. A null string or a missing part leaves that value null.
 */
package com.fenrovio.lib.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlipayResult {

    /**
     * Each match is a word key, then {value}, then a semicolon or the end of input. The lazy value
     * stops at the first closing brace followed that way, so a value may contain braces but is cut
     * at any inner };. DOTALL lets a value span lines.
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?:;|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = PART.matcher(rawResult);
        // Keys other than the three are ignored, and a repeated key keeps its last value.
        while (matcher.find()) {
            String key = matcher.group(1);
            if ("resultStatus".equals(key)) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(key)) {
                result = matcher.group(2);
            } else if ("memo".equals(key)) {
                memo = matcher.group(2);
            }
        }
    }

    /**
     * 支付宝返回的状态码，如9000支付成功、6001用户取消、8000结果确认中
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
