package com.ralmetor.base.model2;

/**
 * A tag shown in a list.
 */
public class Label {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
