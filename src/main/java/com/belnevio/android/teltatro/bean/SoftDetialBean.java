package com.belnevio.android.teltatro.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件详情的bean，由详情接口(act=226)的 Result 解析而来
 * 
 */
public class SoftDetialBean {

    /** 全局id */
    public int resId;

    /** 包名 */
    public String identifier;

    /** 应用名称 */
    public String resName;

    /** 版本名 */
    public String version;

    /** 版本号 */
    public int versionCode;

    /** 图标地址 */
    public String iconUrl;

    /** 开发者 */
    public String author;

    /** 开发者id */
    public String authorID;

    /** 分类id */
    public int cid;

    /** 父分类id */
    public int pcateId;

    /** 大小，如"12.5MB" */
    public String size;

    /** 增量升级包大小 */
    public String incSize;

    /** 下载地址 */
    public String downloadUrl;

    /** 下载次数 */
    public String downloadNumber;

    /** 更新时间 */
    public String updateTime;

    /** 更新内容 */
    public String updateInfo;

    /** 应用介绍 */
    public String descript;

    /** 编辑推荐语 */
    public String introreason;

    /** 编辑推荐星级，大于5时按十分制 */
    public int introstar;

    /** 星级 */
    public int star;

    /** 评分 */
    public int score;

    /** 年龄分级：0、6、12、15、18 */
    public int level;

    /** 语言 */
    public String lan;

    /** 系统要求 */
    public String fwRequest;

    /** 应用角标类型 */
    public String appType;

    /** 应用种类，2为加速应用 */
    public int speciesType;

    /** 是否有风险提示 */
    public boolean warn;

    /** 价格 */
    public String price;

    /** 喜欢与不喜欢所用的资源id */
    public String idfsid;

    /** 截图地址 */
    public ArrayList<String> snapshots = new ArrayList<String>();

    /** 视频 */
    public MediaBean media = new MediaBean();

    /** 喜欢与不喜欢数 */
    public HobbyBean hobby = new HobbyBean();

    /** 安全信息，没有时为null */
    public WarnBean safeInfo;

    /** 数据包与推荐应用信息，没有时为null */
    public AppDetailPackageBean packageBean;

    public SoftDetialBean() {
    }

    /**
     * 应用介绍，没有时为""
     */
    public String getDescript() {
        return descript == null ? "" : descript;
    }

    /**
     * 从json初始化数据。Each key has the name of the field it fills; missing keys give "", 0 or
     * false, and a missing hobby, media or snapshots leaves the empty one in place.
     */
    public void initDataFormJSONObject(JSONObject json) throws JSONException {
        resId = json.optInt("resId");
        identifier = json.optString("identifier");
        resName = json.optString("resName");
        version = json.optString("version");
        versionCode = json.optInt("versionCode");
        iconUrl = json.optString("iconUrl");
        author = json.optString("author");
        authorID = json.optString("authorID");
        cid = json.optInt("cid");
        pcateId = json.optInt("pcateId");
        size = json.optString("size");
        incSize = json.optString("incSize");
        downloadUrl = json.optString("downloadUrl");
        downloadNumber = json.optString("downloadNumber");
        updateTime = json.optString("updateTime");
        updateInfo = json.optString("updateInfo");
        descript = json.optString("descript");
        introreason = json.optString("introreason");
        introstar = json.optInt("introstar");
        star = json.optInt("star");
        score = json.optInt("score");
        level = json.optInt("level");
        lan = json.optString("lan");
        fwRequest = json.optString("fwRequest");
        appType = json.optString("appType");
        speciesType = json.optInt("speciesType");
        warn = json.optBoolean("warn");
        price = json.optString("price");
        idfsid = json.optString("idfsid");

        snapshots.clear();
        JSONArray snapshotArray = json.optJSONArray("snapshots");
        if (snapshotArray != null) {
            for (int i = 0; i < snapshotArray.length(); i++) {
                snapshots.add(snapshotArray.getString(i));
            }
        }

        media.initDataFormJSONObject(json.optJSONArray("media"));

        JSONObject hobbyJson = json.optJSONObject("hobby");
        if (hobbyJson != null) {
            hobby.initDataFormJSONObject(hobbyJson);
        }

        JSONObject safeJson = json.optJSONObject("safeInfo");
        if (safeJson != null) {
            safeInfo = new WarnBean();
            safeInfo.initDataFormJSONObject(safeJson);
        }

        JSONObject packageJson = json.optJSONObject("packageBean");
        if (packageJson != null) {
            packageBean = new AppDetailPackageBean();
            packageBean.initDataFormJSONObject(packageJson);
        }
    }
}
