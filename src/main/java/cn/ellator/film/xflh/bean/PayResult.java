package cn.ellator.film.xflh.bean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果。
 * <p>
 * 构造参数为 "key;支付宝结果"：key 是页面的回调key，支付宝结果形如
 * resultStatus={9000};memo={...};result={...}（PayTask.pay的返回值）。
 */
public class PayResult {

    /**
     * A field runs from "name={" to the "}" that ends the string or comes right before the next
     * ";name={", so braces and semicolons inside result (it holds the signed order string) stay
     * in its value.
     */
    private static final Pattern FIELD = Pattern.compile(
            "(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)", Pattern.DOTALL);

    private String key = "";
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int split = rawResult.indexOf(';');
        String payResult;
        if (split < 0) {
            key = rawResult;
            payResult = "";
        } else {
            key = rawResult.substring(0, split);
            payResult = rawResult.substring(split + 1);
        }
        Matcher matcher = FIELD.matcher(payResult);
        while (matcher.find()) {
            String name = matcher.group(1);
            String value = matcher.group(2);
            if ("resultStatus".equals(name)) {
                resultStatus = value;
            } else if ("result".equals(name)) {
                result = value;
            } else if ("memo".equals(name)) {
                memo = value;
            }
        }
    }

    /**
     * 页面回调key
     */
    public String getKey() {
        return key;
    }

    /**
     * 支付状态码：9000 成功，8000 处理中，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 支付结果信息
     */
    public String getResult() {
        return result;
    }

    /**
     * 备注
     */
    public String getMemo() {
        return memo;
    }
}
