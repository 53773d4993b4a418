package com.ralmetor.base.model;

import java.io.Serializable;

/**
 * A brand; id 0 means a new brand typed by the clerk.
 */
public class Brand implements Serializable {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
