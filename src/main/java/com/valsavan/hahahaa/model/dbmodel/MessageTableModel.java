/*
 * ActiveAndroid table of messages: each row holds message text, a user_id, a text timestamp and an
 * is_deleted flag, reached only through public fields.
 */
package com.valsavan.hahahaa.model.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "MessageTableModel")
public class MessageTableModel extends Model {
    @Column(name = "message")
    public String message;
    @Column(name = "user_id")
    public int user_id;
    @Column(name = "timestamp")
    public String timestamp;

    @Column(name = "is_deleted")
    public boolean is_deleted;
}
