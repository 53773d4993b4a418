/*
 * Mutable tree node: each category holds an id, a name and a list of child Category objects, so
 * nesting can go to any depth. The setter stores the list reference as given.
 */
package com.ralmetor.base.model2;

import java.util.List;

/**
 * A goods category with its subcategories.
 */
public class Category {
    private long id;
    private String name;
    private List<Category> subCategories;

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

    public List<Category> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<Category> subCategories) {
        this.subCategories = subCategories;
    }
}
