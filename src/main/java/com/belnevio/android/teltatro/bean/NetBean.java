package com.belnevio.android.teltatro.bean;

/**
 * 接口返回结果：返回码与 Result 的json文本
 * 
 */
public class NetBean {

    /** 返回码，-1表示请求失败 */
    private int code = -1;

    /** Result 的json文本 */
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
