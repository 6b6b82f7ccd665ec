/*
 * ActiveAndroid row for one user's profile: contact details, display name, gender, age, language,
 * three text timestamps and a deletion flag. Getters and setters cover only part of the columns.
 * last_editied_timestamp, timestamp and isDeleted are reached through the public fields, and
 * lastSyncTime has a setter only.
 */
package com.valsavan.hahahaa.model.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * User info and details.
 */
@Table(name = "UserTable")
public class UserTableModel extends Model {
    /**
     * The column user_id is held in the field id and exposed as getUserId and setUserId.
     */
    @Column(name = "user_id")
    public int id;
    @Column(name = "email_id")
    public String email_id;
    @Column(name = "phone_number")
    public String phone_number;
    @Column(name = "display_name")
    public String display_name;
    @Column(name = "gender")
    public String gender;
    /**
     * Age is an int column, so an unset age reads as 0.
     */
    @Column(name = "age")
    public int age;
    @Column(name = "language")
    public String language;
    @Column(name = "last_editied_timestamp")
    public String last_editied_timestamp;
    @Column(name = "timestamp")
    public String timestamp;
    /**
     * Stored as text under the column name lastSyncTime, the one camelCase column name in this
     * table.
     */
    @Column(name = "lastSyncTime")
    public String lastSyncTime;
    @Column(name = "is_deleted")
    public boolean isDeleted;
    public int getUserId() {
        return id;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public String getEmailId() {
        return email_id;
    }
    public int getAge() {
        return age;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getGender() {
        return gender;
    }

    public String getLanguage() {
        return language;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setEmailId(String email_id) {
        this.email_id = email_id;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setPhoneNumber(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setUserId(int id) {
        this.id = id;
    }
}
