/*
 * ActiveAndroid row linking an audio_id to a category_id, with a deletion flag and a text
 * timestamp. The setters change only the object, and the values reach the table when the model is
 * saved.
 */
package com.valsavan.hahahaa.model.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Maps an audio track to a category.
 */
@Table(name = "AudioMappingTable")
public class AudioMappingTable extends Model {
    @Column(name = "audio_id")
    public int audio_id;
    @Column(name = "category_id")
    public int category_id;
    @Column(name = "is_deleted")
    public boolean is_deleted;
    /**
     * Kept as text with no setter here, so callers assign the public field directly.
     */
    @Column(name = "timestamp")
    public String timestamp;

    public void setAudioId(int audio_id) {
        this.audio_id = audio_id;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setDeleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }
}
