/*
 * Serializable store record holding a name, a short address, a zone name and an optional nested
 * Mall, all kept as plain bean properties.
 */
package com.ralmetor.base.model;

import java.io.Serializable;

/**
 * A store of a brand, with its address, zone and mall.
 */
public class ShopInfo implements Serializable {
    private String name;
    private String addressBrief;
    private String zoneName;
    /**
     * Mall is Serializable too, so a ShopInfo can be serialized along with its mall; the field
     * stays null when no mall is set.
     */
    private Mall mall;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressBrief() {
        return addressBrief;
    }

    public void setAddressBrief(String addressBrief) {
        this.addressBrief = addressBrief;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Callers must check for null before asking the mall for its name.
     */
    public Mall getMall() {
        return mall;
    }

    public void setMall(Mall mall) {
        this.mall = mall;
    }

    /**
     * The shopping mall a store is in.
     */
    public static class Mall implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
