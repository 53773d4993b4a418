/*
 * Mutable bean for one article: its id, title, summary, picture address, creation time, a view
 * figure and a page address, each behind a plain getter and setter. It implements Serializable, so
 * an instance can be written whole with Java serialization. It declares no serialVersionUID, so
 * the runtime derives one from the class shape, and adding or changing fields changes that
 * identifier.
 */
package com.ralmetor.base.model2;

import java.io.Serializable;

/**
 * An article of the service, shown in the 精选 list.
 */
public class Article implements Serializable {
    private long id;
    private String title;
    private String summary;
    private String picUrl;
    private long createTime;
    private int view;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
