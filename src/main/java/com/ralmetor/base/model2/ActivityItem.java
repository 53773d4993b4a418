/*
 * Mutable bean holding one image address, which stays null until setImageUrl is called.
 */
package com.ralmetor.base.model2;

/**
 * One image of an activity.
 */
public class ActivityItem {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
