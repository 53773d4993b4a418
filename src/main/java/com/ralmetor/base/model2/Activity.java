/*
 * Bean for one activity as listed by the server, separate from model.Activity, which holds only
 * image paths. It nests its author as a User and its entries as a list, and unlike model.Activity
 * it is not Serializable.
 */
package com.ralmetor.base.model2;

import com.ralmetor.base.model.User;
import java.util.List;

/**
 * A clerk's activity (offer, promotion or post) as the server lists it.
 */
public class Activity {
    private long id;
    /**
     * type and scope are plain ints; no meanings for their values are defined in this class.
     */
    private int type;
    private int scope;
    private String content;
    private String detail;
    private String discountInfo;
    /**
     * Both prices are floats, which keep about seven significant digits, so 123456.78 is stored as
     * 123456.78125.
     */
    private float currentPrice;
    private float originalPrice;
    /**
     * A long with no unit fixed in this class; a missing value reads as 0.
     */
    private long endTime;
    private String mallName;
    /**
     * Defaults to 0 when the data has no count.
     */
    private int collectCount;
    /**
     * Reuses model.User, so the author's getStoreName prefers its nested store.
     */
    private User author;
    /**
     * Stays null rather than empty when never set, so check it before looping.
     */
    private List<ActivityItem> activityItems;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public float getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(float currentPrice) {
        this.currentPrice = currentPrice;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMallName() {
        return mallName;
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    /**
     * Returns the list object itself, so changes the caller makes show up in this activity.
     */
    public List<ActivityItem> getActivityItems() {
        return activityItems;
    }

    public void setActivityItems(List<ActivityItem> activityItems) {
        this.activityItems = activityItems;
    }
}
