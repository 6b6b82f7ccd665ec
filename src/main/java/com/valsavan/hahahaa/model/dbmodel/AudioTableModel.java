/*
 * ActiveAndroid row holding one audio track's metadata, which can also pass between Android
 * components as a Parcelable. Every @Column field is a table column, while extraText,
 * secondaryFlag and tertiaryFlag have no annotation and live only in memory. writeToParcel and the
 * Parcel constructor form a pair that writes and reads fields in one fixed order, and the platform
 * rebuilds instances through the CREATOR field. type and extraText are outside that pair, so a
 * copy rebuilt from a Parcel has both null.
 */
package com.valsavan.hahahaa.model.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Stored audio track information - meta data of the track.
 */
@Table(name = "AudioTable")
public class AudioTableModel extends Model implements Parcelable {
    @Column(name = "audio_id")
    public int audio_id;
    @Column(name = "type")
    public String type;
    @Column(name = "user_type")
    public String user_type;
    @Column(name = "file_id")
    public String file_id;
    @Column(name = "file_name")
    public String file_name;
    @Column(name = "title")
    public String title;
    @Column(name = "audio_link")
    public String audio_link;
    /**
     * Track length is stored as text rather than a number, so any arithmetic on it needs parsing
     * by the caller.
     */
    @Column(name = "track_length")
    public String track_length;
    @Column(name = "user_name")
    public String user_name;
    @Column(name = "language")
    public String language;
    @Column(name = "film_name")
    public String film_name;
    @Column(name = "hero_name")
    public String hero_name;
    @Column(name = "heroine_name")
    public String heroine_name;
    @Column(name = "villan_name")
    public String villan_name;
    @Column(name = "comedian_name")
    public String comedian_name;
    @Column(name = "combo_actor_name")
    public String combo_actor_name;
    @Column(name = "year")
    public int year;
    @Column(name = "no_shared")
    public int no_shared;
    /**
     * is_updated has no setter or getter here; it is only persisted and parceled.
     */
    @Column(name = "is_updated")
    public boolean is_updated;
    @Column(name = "is_deleted")
    public boolean is_deleted;
    @Column(name = "is_favorite")
    public boolean is_favorite;
    @Column(name = "report_count")
    public int report_count;
    /**
     * created_at and updated_at are text columns with no accessors here; both are parceled as
     * strings.
     */
    @Column(name = "created_at")
    public String created_at;
    @Column(name = "updated_at")
    public String updated_at;
    @Column(name = "user_id")
    public int userId;

    /**
     * Set only through setExtraText or the public field; nothing in this class reads it back.
     */
    public String extraText;

    /**
     * Read through isSecondaryFlag; it has no setter, so it changes only by direct field
     * assignment or by the Parcel constructor.
     */
    public boolean secondaryFlag;

    /**
     * Like secondaryFlag it is not a column, but it has both setTertiaryFlag and isTertiaryFlag
     * and is carried across a Parcel.
     */
    public boolean tertiaryFlag;


    /**
     * ActiveAndroid and callers build empty instances through this constructor before filling
     * fields or loading a row.
     */
    public AudioTableModel() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so adding, removing or reordering a read without the matching write shifts every
     * later value into the wrong field. Booleans come back from single bytes, and any nonzero byte
     * means true.
     */
    protected AudioTableModel(Parcel in) {
        audio_id = in.readInt();
        user_type = in.readString();
        file_id = in.readString();
        file_name = in.readString();
        title = in.readString();
        audio_link = in.readString();
        track_length = in.readString();
        user_name = in.readString();
        language = in.readString();
        film_name = in.readString();
        hero_name = in.readString();
        heroine_name = in.readString();
        villan_name = in.readString();
        comedian_name = in.readString();
        combo_actor_name = in.readString();
        year = in.readInt();
        no_shared = in.readInt();
        is_updated = in.readByte() != 0;
        is_deleted = in.readByte() != 0;
        is_favorite = in.readByte() != 0;
        report_count = in.readInt();
        created_at = in.readString();
        updated_at = in.readString();
        userId = in.readInt();
        secondaryFlag = in.readByte() != 0;
        tertiaryFlag = in.readByte() != 0;
    }

    /**
     * The Parcelable contract needs this public static field named CREATOR. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<AudioTableModel> CREATOR = new Creator<AudioTableModel>() {
        @Override
        public AudioTableModel createFromParcel(Parcel in) {
            return new AudioTableModel(in);
        }

        @Override
        public AudioTableModel[] newArray(int size) {
            return new AudioTableModel[size];
        }
    };

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNoShared(int no_shared) {
        this.no_shared = no_shared;
    }

    public void setReportCount(int report_count) {
        this.report_count = report_count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackLength(String track_length) {
        this.track_length = track_length;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public void setUserType(String user_type) {
        this.user_type = user_type;
    }

    public void setVillanName(String villan_name) {
        this.villan_name = villan_name;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setAudioId(int audio_id) {
        this.audio_id = audio_id;
    }

    public int getAudioId() {
        return audio_id;
    }

    public void setAudioLink(String audio_link) {
        this.audio_link = audio_link;
    }

    public void setComboActorName(String combo_actor_name) {
        this.combo_actor_name = combo_actor_name;
    }

    public void setComedianName(String comedian_name) {
        this.comedian_name = comedian_name;
    }

    public void setFileId(String file_id) {
        this.file_id = file_id;
    }

    public String getFileId() {
        return file_id;
    }

    public void setFileName(String file_name) {
        this.file_name = file_name;
    }

    public String getFileName() {
        return file_name;
    }

    public void setFilmName(String film_name) {
        this.film_name = film_name;
    }

    public String getFilmName() {
        return film_name;
    }

    public String getLanguage() {
        return language;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setHeroName(String hero_name) {
        this.hero_name = hero_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTertiaryFlag(boolean tertiaryFlag) {
        this.tertiaryFlag = tertiaryFlag;
    }

    public void setHeroineName(String heroine_name) {
        this.heroine_name = heroine_name;
    }

    /**
     * Changes only the in-memory flag; the stored row changes once the model's save() is called.
     */
    public void setDeleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setFavorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getUserName() {
        return user_name;

    }

    public String getUserType() {
        return user_type;
    }

    public boolean isTertiaryFlag() {
        return tertiaryFlag;
    }

    public boolean isSecondaryFlag() {
        return secondaryFlag;
    }

    public boolean isFavorite() {
        return is_favorite;
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only case this value flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them and ignores flags. Booleans
     * become byte 1 or 0; for example, is_favorite true writes 1, which reads back as true since 1
     * != 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audio_id);
        dest.writeString(user_type);
        dest.writeString(file_id);
        dest.writeString(file_name);
        dest.writeString(title);
        dest.writeString(audio_link);
        dest.writeString(track_length);
        dest.writeString(user_name);
        dest.writeString(language);
        dest.writeString(film_name);
        dest.writeString(hero_name);
        dest.writeString(heroine_name);
        dest.writeString(villan_name);
        dest.writeString(comedian_name);
        dest.writeString(combo_actor_name);
        dest.writeInt(year);
        dest.writeInt(no_shared);
        dest.writeByte((byte) (is_updated ? 1 : 0));
        dest.writeByte((byte) (is_deleted ? 1 : 0));
        dest.writeByte((byte) (is_favorite ? 1 : 0));
        dest.writeInt(report_count);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeInt(userId);
        dest.writeByte((byte) (secondaryFlag ? 1 : 0));
        dest.writeByte((byte) (tertiaryFlag ? 1 : 0));
    }
}
