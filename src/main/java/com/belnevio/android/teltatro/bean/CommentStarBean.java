package com.belnevio.android.teltatro.bean;

/**
 * 评论星级统计项
 * 
 */
public class CommentStarBean {
}
