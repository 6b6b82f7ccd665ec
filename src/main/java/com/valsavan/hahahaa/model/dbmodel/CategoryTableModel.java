/*
 * ActiveAndroid row describing a category by id, type, color and title, plus is_deleted, timestamp
 * and is_synced columns. The getters and setters touch only the in-memory fields, and the values
 * reach the table when the model is saved. timestamp and is_synced have no accessors here, so they
 * are set and read through the public fields.
 */
package com.valsavan.hahahaa.model.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Category information: its id, type, color and title.
 */
@Table(name = "CategoryTable")
public class CategoryTableModel extends Model {
    @Column(name = "category_id")
    public int category_id;
    @Column(name = "category_type")
    public String category_type;
    @Column(name = "color")
    public String color;
    @Column(name = "title")
    public String title;
    @Column(name = "is_deleted")
    public boolean is_deleted;
    @Column(name = "timestamp")
    public String timestamp;
    @Column(name = "is_synced")
    public boolean is_synced;

    public int getCategoryId() {
        return category_id;
    }

    public String getCategoryType() {
        return category_type;
    }

    public String getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCategoryType(String category_type) {
        this.category_type = category_type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Records deletion as a flag on the row; the row itself stays in the table.
     */
    public void setDeleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
