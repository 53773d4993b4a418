/*
 * Bean for a clerk's account with a getter and setter for each field; AccountManager fills it with
 * fastjson from the answer's data object, writes it back with JSON.toJSONString and reads it again
 * at start-up. getStoreName alone derives its value, preferring the nested store. Unlike the other
 * models here, it is not Serializable.
 */
package com.ralmetor.base.model;

/**
 * A clerk's account as the server answers it (also kept by AccountManager as JSON).
 */
public class User {
    /**
     * AccountManager uses this id, turned into a string, as the chat login name.
     */
    private long id;
    private String nickname;
    private String image;
    /**
     * image1 to image4 are four separate paths beside image; each stays null until set.
     */
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    /**
     * Only read back when store is null, so setting it has no visible effect once a store exists.
     */
    private String storeName;
    /**
     * A plain boolean defaults to false when the answer leaves it out.
     */
    private boolean reject;
    private String creditCardAccountName;
    private String creditCardNumber;
    private String creditCardBank;
    private String brandName;
    private String cityName;
    private String zoneName;
    /**
     * zoneCode and zoneName are set separately; nothing here keeps them in step.
     */
    private String zoneCode;
    private String inviteCode;
    /**
     * When set, the store's name overrides storeName.
     */
    private ShopInfo store;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getImage4() {
        return image4;
    }

    public void setImage4(String image4) {
        this.image4 = image4;
    }

    /** The store's name: the one of {@link #getStore()} when the user has a store. */
    public String getStoreName() {
        // With storeName "A" and a store named "B" this returns "B"; with a store whose name is
        // null it returns null, not "A".
        return store != null ? store.getName() : storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public boolean isReject() {
        return reject;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    public String getCreditCardAccountName() {
        return creditCardAccountName;
    }

    public void setCreditCardAccountName(String creditCardAccountName) {
        this.creditCardAccountName = creditCardAccountName;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    public String getCreditCardBank() {
        return creditCardBank;
    }

    public void setCreditCardBank(String creditCardBank) {
        this.creditCardBank = creditCardBank;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public ShopInfo getStore() {
        return store;
    }

    /**
     * Setting a store changes what getStoreName returns from then on.
     */
    public void setStore(ShopInfo store) {
        this.store = store;
    }
}
