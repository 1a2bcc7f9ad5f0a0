package com.belnevio.android.teltatro.sns.usercenter;

/**
 * 已安装软件列表适配器的标识。打开详情页时以其类名作为"FROM"传入，DetailActivity据此跳过评论前的已安装检查。
 */
public interface ISoftInstalledAdapter {

}
