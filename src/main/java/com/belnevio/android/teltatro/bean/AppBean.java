/*
 * Detail-page app record built on BaseBean, filled either from URL parameters through the UrlParse
 * constructor or from a server JSON object. initDataFromJson reads the display fields and takes
 * the download and detail links from the JSON itself. initDataFromJsonOptimize instead builds both
 * links by substituting placeholders in caller-supplied templates. Both run BaseBean's JSON
 * parsing first, because later steps read the resId, name, price and other base values it sets.
 * Equality is by resId alone.
 */
package com.belnevio.android.teltatro.bean;

import com.belnevio.android.teltatro.util.net.UrlParse;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页的bean
 * 
 */
public class AppBean extends BaseBean {

    public AppBean() {
        super();
    }

    public AppBean(UrlParse url) {
        super(url);
    }

    /**
     * The implicit BaseBean() constructor runs first, and then every field comes from the JSON.
     */
    public AppBean(JSONObject appJson) throws JSONException {
        initDataFromJson(appJson);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof AppBean) {
            AppBean other = (AppBean) o;
            // Two apps with the same resId are equal whatever their other fields hold; beans that
            // never received a resId all share 0 and so match each other.
            if (other.resId == resId) {
                result = true;
            }
        }
        
        return result;
    }

    /**
     * 简介
     */
    public String reDemand;

    /**
     * iconUrl
     */
    public String logo;

    /**
     * 应用的作者
     */
    public String author;

    /**
     * 应用的下载量
     */
    public String number;

    /**
     * 是否有风险提示
     */
    public boolean warn;

    /**
     * 应用的星星数
     */
    public int star = 0;

    /**
     * 应用星星旁边备注
     */
    public String memo;

    /** 详情地址 */
    public String detailUrl;

    /** 应用的动作类型 */
    public int actionType;

    public boolean showDecimal = false;

    public int rankChange = 0;

    public String appType = null;

    public int state = -1;
    
    public String cb;
    
    public String explain;
    
    public int speciesType;
    
    public int pos;
    
    public int fSize;
    
    public String incSize;
    
    public int icon_state = 0;

    @Override
    public void initDataFromJson(JSONObject appJson) throws JSONException {
        super.initDataFromJson(appJson);
        star = appJson.optInt("star");
        logo = appJson.optString("icon");
        author = appJson.optString("author");
        number = appJson.optString("downnum");
        warn = appJson.optBoolean("warn");
        actionType = appJson.optInt("actionType");
        appType = appJson.optString("markType");
        // score is declared in BaseBean, but it is read from JSON only here, because BaseBean's
        // own JSON parser does not read it.
        score = appJson.optInt("score");
        speciesType = appJson.optInt("speciesType");
        rankChange = appJson.optInt("rankChange");

        cateName = appJson.optString("cateName");
        reDemand = appJson.optString("intro");
        // isNull is true for a missing key or a JSON null, so downAct wins only when it is present
        // and non-null; otherwise downloadUrl is used, and optString gives an empty string if that
        // key is absent too.
        if (appJson.isNull("downAct")) {
            downloadUrl = appJson.optString("downloadUrl");
        } else {
            downloadUrl = appJson.optString("downAct");
        }
        if (appJson.isNull("detailAct")) {
            detailUrl = appJson.optString("detailUrl");

        } else {
            detailUrl = appJson.optString("detailAct");
        }
        // A missing or null cb becomes the string "0" rather than an empty string.
        if(appJson.isNull("cb")){
        	cb = "0";
        }else{
        	cb = appJson.optString("cb");
        }
        // explain is left untouched when absent, so a reused bean keeps its earlier value.
        if(!appJson.isNull("explain")){
        	explain = appJson.optString("explain");
        }
        memo = appJson.optString("memo");

    }
    
    /**
     * 用模板地址填充详情与下载地址，收费应用使用第二个下载模板
     */
    public void initDataFromJsonOptimize(JSONObject appJson,String detailurl,String downloadurl,String downloadurl2) throws JSONException{
        // This call must come first: the substitutions below read resId, name, versionName, size,
        // identifier, versionCode and price, which it sets.
        super.initDataFromJson(appJson);
        star = appJson.optInt("star");
        logo = appJson.optString("icon");
        author = appJson.optString("author");
        number = appJson.optString("downnum");
        warn = appJson.optBoolean("warn");
        actionType = appJson.optInt("actionType");
        appType = appJson.optString("markType");
        score = appJson.optInt("score");
        speciesType = appJson.optInt("speciesType");
        // pos and fsize are read only on this path; initDataFromJson does not read them.
        pos = appJson.optInt("pos");
        fSize = appJson.optInt("fsize");
        cateName = appJson.optString("cateName");
        reDemand = appJson.optString("intro");
        if(appJson.isNull("cb")){
         	cb = "0";
         }else{
         	cb = appJson.optString("cb");
         }
         if(!appJson.isNull("explain")){
        	 explain = appJson.optString("explain");
         }
        // Example: the template "d?id={resId}&p={pos}" with resId 42 and pos 3 becomes
        // "d?id=42&p=3"; name is URL-encoded before it is inserted.
        this.detailUrl = detailurl.replace("{resId}", String.valueOf(resId)).replace("{name,$u}", URLEncoder.encode(name)).replace("{pos}", pos+"");
        
        // The template is chosen before any substitution. A price of "2.5" parses to a non-zero
        // value and selects downloadurl2, while "0" keeps downloadurl. An empty or non-numeric
        // price throws inside the try and also keeps downloadurl.
        try {
        	Float float1 = Float.valueOf(price);
        	if(float1!=0){
        		downloadurl = downloadurl2;
        	}
		} catch (Exception e) {
			//if price is null
		}
        // Each placeholder is replaced wherever it occurs. name, versionName, icon and cateName
        // are URL-encoded with the platform default charset, while size, identifier and the
        // numbers are inserted as they are.
        downloadurl = downloadurl.replace("{resId}", String.valueOf(resId));
        downloadurl = downloadurl.replace("{name,$u}", URLEncoder.encode(name));
        downloadurl = downloadurl.replace("{versionName}", URLEncoder.encode(versionName));
        downloadurl = downloadurl.replace("{icon,$u}", URLEncoder.encode(logo));
        downloadurl = downloadurl.replace("{cateName,$u}", URLEncoder.encode(cateName));
        downloadurl = downloadurl.replace("{size}", size);
        downloadurl = downloadurl.replace("{fsize}", fSize+"");
        downloadurl = downloadurl.replace("{identifer}", identifier);
        downloadurl = downloadurl.replace("{versionCode}", String.valueOf(versionCode));
        downloadurl = downloadurl.replace("{score}", String.valueOf(score));
        this.downloadUrl = downloadurl.replace("{pos}", pos+"");
        
    }
}
