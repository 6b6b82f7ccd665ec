/*
 * Holds one audio record as Gson reads it from JSON, with each field bound to a JSON key by
 * @SerializedName. Every field is public, so it can be reached directly as well as through the
 * getters and setters. The full constructor fills all twenty fields in declaration order, and the
 * empty constructor leaves them at their Java defaults.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AudioDetailModelGSON {
    /**
     * The JSON key "id" fills audio_id, so here the Java name and the JSON name differ.
     */
    @SerializedName("id")
    public int audio_id;
    @SerializedName("title")
    public String title;
    @SerializedName("audio_link")
    public String audio_link;
    @SerializedName("track_length")
    public String track_length;
    @SerializedName("user_name")
    public String user_name;
    @SerializedName("language")
    public String language;
    @SerializedName("film_name")
    public String film_name;
    @SerializedName("hero_name")
    public String hero_name;
    @SerializedName("heroine_name")
    public String heroine_name;
    @SerializedName("villan_name")
    public String villan_name;
    @SerializedName("comedian_name")
    public String comedian_name;
    @SerializedName("combo_actor_name")
    public String combo_actor_name;
    /**
     * year is an int here, while AudioDetailsModel stores the same key as a String.
     */
    @SerializedName("year")
    public int year;
    @SerializedName("no_shared")
    public int no_shared;
    /**
     * The three flags map to the keys is_updated, is_deleted and is_favorite; AudioDetailsModel
     * spells its favourite key differently and has no updated flag.
     */
    @SerializedName("is_updated")
    public boolean is_updated;
    @SerializedName("is_deleted")
    public boolean is_deleted;
    @SerializedName("is_favorite")
    public boolean is_favorite;


    /**
     * The two timestamps stay as raw strings; nothing in this class parses them as dates.
     */
    @SerializedName("report_count")
    public int report_count;

    @SerializedName("created_at")
    public String created_at;

    @SerializedName("updated_at")
    public String updated_at;

    /**
     * Parameters follow the field order. Many neighbouring parameters share a type, such as the
     * run of actor-name strings or the three flags is_updated, is_deleted and is_favorite, so
     * swapping two of them still compiles but stores the values in the wrong fields.
     */
    public AudioDetailModelGSON(int audio_id,
                                String title,
                                String audio_link,
                                String track_length,
                                String user_name,
                                String language,
                                String film_name,
                                String hero_name,
                                String heroine_name,
                                String villan_name,
                                String comedian_name,
                                String combo_actor_name,
                                int year,
                                int no_shared,
                                boolean is_updated,
                                boolean is_deleted,
                                boolean is_favorite,
                                int report_count,
                                String created_at,
                                String updated_at) {
        this.audio_id = audio_id;
        this.title = title;
        this.audio_link = audio_link;
        this.track_length = track_length;
        this.user_name = user_name;
        this.language = language;
        this.film_name = film_name;
        this.hero_name = hero_name;
        this.heroine_name = heroine_name;
        this.villan_name = villan_name;
        this.comedian_name = comedian_name;
        this.combo_actor_name = combo_actor_name;
        this.year = year;
        this.no_shared = no_shared;
        this.is_updated = is_updated;
        this.is_deleted = is_deleted;
        this.is_favorite = is_favorite;
        this.report_count = report_count;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    /**
     * The getters and setters read and write the public fields as they are, with no checks,
     * conversion or null handling.
     */
    public int getAudio_id() {
        return audio_id;
    }

    public String getAudio_link() {
        return audio_link;
    }

    public String getCombo_actor_name() {
        return combo_actor_name;
    }

    public String getComedian_name() {
        return comedian_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFilm_name() {
        return film_name;
    }

    public String getHero_name() {
        return hero_name;
    }

    public String getHeroine_name() {
        return heroine_name;
    }

    public String getLanguage() {
        return language;
    }

    public int getNo_shared() {
        return no_shared;
    }

    public int getReport_count() {
        return report_count;
    }

    public String getTitle() {
        return title;
    }

    public String getTrack_length() {
        return track_length;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getVillan_name() {
        return villan_name;
    }

    public int getYear() {
        return year;
    }

    /**
     * The boolean getters keep the field names, so is_deleted() returns the is_deleted field,
     * while the matching setters use a setIs_ prefix.
     */
    public boolean is_deleted() {
        return is_deleted;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public boolean is_updated() {
        return is_updated;
    }

    /**
     * The setters accept any value, including null strings and negative counts.
     */
    public void setAudio_id(int audio_id) {
        this.audio_id = audio_id;
    }

    public void setAudio_link(String audio_link) {
        this.audio_link = audio_link;
    }

    public void setCombo_actor_name(String combo_actor_name) {
        this.combo_actor_name = combo_actor_name;
    }

    public void setComedian_name(String comedian_name) {
        this.comedian_name = comedian_name;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setFilm_name(String film_name) {
        this.film_name = film_name;
    }

    public void setHero_name(String hero_name) {
        this.hero_name = hero_name;
    }

    public void setHeroine_name(String heroine_name) {
        this.heroine_name = heroine_name;
    }

    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setIs_updated(boolean is_updated) {
        this.is_updated = is_updated;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNo_shared(int no_shared) {
        this.no_shared = no_shared;
    }

    public void setReport_count(int report_count) {
        this.report_count = report_count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrack_length(String track_length) {
        this.track_length = track_length;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setVillan_name(String villan_name) {
        this.villan_name = villan_name;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Gson calls this no-argument constructor before filling the fields, so any key missing from
     * the JSON leaves its field at 0, false or null.
     */
    public AudioDetailModelGSON() {

    }
}
