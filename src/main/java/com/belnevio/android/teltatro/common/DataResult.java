package com.belnevio.android.teltatro.common;

import java.util.List;

/**
 * <br>功能简述:列表数据回调结果类
 */
public class DataResult<T> {

    /**
     * 是否末页
     */
    public boolean last = false;

    /**
     * 总记录数
     */
    public int recordCount = 0;

    /**
     * 列表数据
     */
    public List<T> list;

    /**
     * 日期
     */
    public String date;

    /**
     * 当前页码
     */
    public int index;
}
