package com.weldemex.eslive.athena.http;

/**
 * Texts for the error codes that SubscriberProcessor passes on.
 */
public class ErrorHelper {

    /**
     * Any code other than 100 and 8 gives the unknown error text.
     */
    public static String getMessage(int code) {
        switch (code) {
            case 100:
                return "数据解析出错";
            case 8:
                return "网络连接失败，请检查网络";
            default:
                return getMessage();
        }
    }

    public static String getMessage() {
        return "未知错误";
    }
}
