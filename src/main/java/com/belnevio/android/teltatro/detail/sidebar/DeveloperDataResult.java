package com.belnevio.android.teltatro.detail.sidebar;

import java.util.List;

/**
 * One page of developer results. index is the page number, and last is true on the final page.
 */
public class DeveloperDataResult<T> {
    public List<T> list;
    public int index;// 当前页号
    public String date;
    public boolean last = false;// 是否是最后一页 true 最后 false 不是最后
    public String[] infos;
    public int recordCount = 0;
}
