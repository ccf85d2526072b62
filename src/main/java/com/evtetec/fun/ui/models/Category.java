/*
 * Holds one category's display name, icon, key and sound list; all four are set once in the
 * constructor and only read afterwards. The sounds list is stored as passed rather than copied, so
 * changes made by the caller show through getSounds.
 */
package com.evtetec.fun.ui.models;

import com.evtetec.fun.network.models.Stack;

import java.util.List;

public class Category {

    private String categoryName;
    private String icon;
    private String key;
    private List<Stack.CategorySound> sounds;

    public Category(String categoryName, String icon, String key, List<Stack.CategorySound> sounds){
        this.categoryName = categoryName;
        this.icon = icon;
        this.key = key;
        this.sounds = sounds;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public List<Stack.CategorySound> getSounds() {
        return sounds;
    }
}
