/*
 * Reads just the resultStatus value out of a payment result string; a null string leaves it null.
 */
package com.soltario.xiecang;

// 支付宝返回的结果串：resultStatus={…};memo={…};result={…}
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        // Splitting on "};" strips the closing brace from every part but the last, so only a
        // trailing part still ends in "}"; e.g. "resultStatus={9000};memo={}" yields 9000.
        for (String part : content.split("\\};")) {
            if (part.startsWith(prefix)) {
                int end = part.endsWith("}") ? part.length() - 1 : part.length();
                return part.substring(prefix.length(), end);
            }
        }
        return null;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
