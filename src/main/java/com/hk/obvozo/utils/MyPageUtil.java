/*
 * A paging envelope read and written as JSON with fastjson. page and limit default to 1 and 10.
 * query arrives as an untyped object, and list and count are filled in for the reply.
 */
package com.hk.obvozo.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 分页请求与应答: the page asks with page, limit and a query object, and gets back the same
 * object with the page's list and the total count.
 */
public class MyPageUtil {

    // 页码, from 1
    private int page = 1;

    // 每页条数
    private int limit = 10;

    // 查询条件
    private Object query;

    private List<?> list;

    private Long count;

    /**
     * 把查询条件转换为指定类型
     */
    public <T> T getQueryObject(Class<T> cls) {
        // Round-trips query through JSON text, so a map parsed from a request becomes a typed
        // object; a map with a "name" key, for example, fills LibraryImgListParam's name.
        return JSON.parseObject(JSON.toJSONString(query), cls);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Object getQuery() {
        return query;
    }

    public void setQuery(Object query) {
        this.query = query;
    }

    public List<?> getList() {
        return list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
