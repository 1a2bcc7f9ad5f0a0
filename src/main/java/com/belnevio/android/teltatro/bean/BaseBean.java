/*
 * Serializable base record for a downloadable resource, which subclasses extend. It is filled from
 * URL query parameters through initDataFromUrl, which also reads act and score, or from server
 * JSON through initDataFromJson, which also reads price and updateTime. isFree and getSizeValue
 * derive their results from the stored downloadUrl and size strings.
 */
package com.belnevio.android.teltatro.bean;

import android.text.TextUtils;

import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基 本 的 bean，好 多 模 块 会 用 到
 * 
 */
public class BaseBean implements Serializable {
    
    public BaseBean() {
        super();
    }

    public BaseBean(UrlParse url) {
        initDataFromUrl(url);
    }

    /**
     * 从URL初始化数据
     * 
     * @param url
     */
    public void initDataFromUrl(UrlParse url) {
        resId = url.getInteger("resId", 0);
        name = url.getUtf8Value("resName");
        size = url.getValue("size");
        identifier = url.getValue("identifier");
        // When identifier is missing or empty, the alternate key spelling identifer is tried.
        if (identifier == null || identifier.length() == 0) {
            identifier = url.getValue("identifer");
        }
        // A missing or non-numeric act makes parseInt throw; the stack trace is printed and act
        // keeps its previous value, which is 0 on a new bean.
        try {
            act = Integer.parseInt(url.getValue("act"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cateName = url.getUtf8Value("cateName");
        versionCode = url.getInteger("versionCode", 0);
        versionName = url.getValue("versionName");
        String scoreText = url.getValue("score");
        // score is parsed only when the parameter exists, and a malformed number leaves the
        // earlier score in place.
        if(scoreText!=null){
            try {
                score = Integer.parseInt(scoreText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取到应用的名称，资源名称
     */
    public String name;

    /**
     * 全局id
     */
    public int resId;

    public int act;

    public String size;

    public int versionCode;

    public String versionName;

    public String identifier;
    
    public String price;
    
    public String downloadUrl;
    
    public String updateTime;
    
    public int score;
    
    public String cateName;

    /**
     * 下载地址中带有 act=601 时为收费应用
     */
    public boolean isFree() {
    	// An empty or null downloadUrl counts as free; otherwise the link is treated as not free
    	// only when it contains "act=601".
    	if (!TextUtils.isEmpty(downloadUrl)) {
    		StringBuffer buy = new StringBuffer();
            buy.append("act=").append(601);
            if (downloadUrl.contains(buy)) {
                return false;
            }
		}
        return true;
    }
    
    public long getSizeValue(){
    	long sizeValue=0L;
    	if(size!=null){
    	String sizeText=size;
	    	String unit="";//单位
	    	String digits="";//数值
	    	int len=sizeText.length();
	    	// Digits and dots go to the number and every other character goes to the unit, so
	    	// "1.5MB" splits into "1.5" and "MB".
	    	for(int i=0;i<len;i++){
	    		char ch=sizeText.charAt(i);
	    		if(Character.isDigit(ch) || ch == '.'){
	    			digits+=ch;
	    		}else{
	    			unit+=ch;
	    		}
	    	}
	    	if("".equals(digits))
	    		digits="0";
	    	// A value with two dots, such as "1.2.3", makes parseFloat throw
	    	// NumberFormatException, and this method does not catch it.
	    	float number=Float.parseFloat(digits);
	    	// The fraction is dropped before scaling, so "1.5MB" yields 1 * 1024 * 1024 = 1048576,
	    	// not 1572864.
	    	long bytes=(long)number;
	    		// The unit must match KB or MB exactly apart from case; " KB" with a leading
	    		// space, or "GB", leaves the value unscaled as plain bytes.
	    		if(unit.equalsIgnoreCase("KB")){
	    			bytes=bytes*1024;
	    		}else{
	    			if(unit.equalsIgnoreCase("MB")){
	    				bytes=bytes*1024*1024;
	    			}
	    		}
	    		try{
	    			String bytesText=String.valueOf(bytes);
	    			sizeValue=Long.valueOf(bytesText);
	    		}catch(NumberFormatException e){
	    			LogUtil.d("URLItem", "服务端所给的大小格式不正确");
	    		}
	    	}
	    	return sizeValue;
    	}

    public void initDataFromJson(JSONObject json) throws JSONException {
        resId = json.optInt("resId");
        name = json.optString("name");
        size = json.optString("size");
        identifier = json.optString("identifier");
        if (identifier == null || identifier.length() == 0) {
            identifier = json.optString("identifer");
        }
        versionCode = json.optInt("versionCode");
        versionName = json.optString("versionName");
        price = json.optString("price");
        updateTime = json.optString("updateTime");
    }
    
}
