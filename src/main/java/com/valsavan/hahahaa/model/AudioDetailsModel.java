/*
 * Carries one audio entry that Gson fills from JSON and that Android can pass between components
 * as a Parcel. Most fields are bound to JSON keys by @SerializedName, but isAd and gifUrl have no
 * annotation, so Gson matches them by their Java names. writeToParcel and the Parcel constructor
 * move the fields in one fixed order, and CREATOR is what the framework uses to rebuild an
 * instance from that stream.
 */
package com.valsavan.hahahaa.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AudioDetailsModel implements Parcelable {
    /**
     * There are two ids: audio_id comes from the key "audio_id", while upload_audio_id takes the
     * key "id", which AudioDetailModelGSON maps to its own audio_id.
     */
    @SerializedName("audio_id")
    public int audio_id;
    @SerializedName("id")
    public int upload_audio_id;
    @SerializedName("file_id")
    public String fileId;
    @SerializedName("file_name")
    public String fileName;
    @SerializedName("user_type")
    public String userType;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("title")
    public String title;
    @SerializedName("film_name")
    public String filmName;
    @SerializedName("audio_link")
    public String audioLink;
    /**
     * The key track_length fills audioLength, so the Java name and the JSON name differ here.
     */
    @SerializedName("track_length")
    public String audioLength;

    @SerializedName("language")
    public String language;

    @SerializedName("hero_name")
    public String heroName;

    @SerializedName("heroine_name")
    public String heroineName;

    @SerializedName("villan_name")
    public String villanName;

    @SerializedName("comedian_name")
    public String comedianName;

    @SerializedName("combo_actor_name")
    public String comboActorName;

    /**
     * year is a String here, unlike the int year in AudioDetailModelGSON.
     */
    @SerializedName("year")
    public String year;

    @SerializedName("is_deleted")
    public boolean isDeleted;


    @SerializedName("report_count")
    public int reportCount;


    /**
     * The keys number_shared and is_favourite differ from no_shared and is_favorite in
     * AudioDetailModelGSON, so one JSON body does not fill the two classes alike.
     */
    @SerializedName("number_shared")
    public int numberShared;


    @SerializedName("uploaded_by_user")
    public String uploadedUser;

    @SerializedName("type")
    public String type;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("is_favourite")
    public boolean isFavourite;

    public boolean isAd;

    public String gifUrl;


    /**
     * The accessors only read or write the public fields, with no checks or conversion.
     */
    public String getAudioLength() {
        return audioLength;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public int getAudio_id() {
        return audio_id;
    }

    public String getComboActorName() {
        return comboActorName;
    }

    public String getComedianName() {
        return comedianName;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilmName() {
        return filmName;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getHeroName() {
        return heroName;
    }

    public String getHeroineName() {
        return heroineName;
    }

    public String getLanguage() {
        return language;
    }

    public int getNumberShared() {
        return numberShared;
    }

    public int getReportCount() {
        return reportCount;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getUpload_audio_id() {
        return upload_audio_id;
    }

    public String getUploadedUser() {
        return uploadedUser;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getVillanName() {
        return villanName;
    }

    public String getYear() {
        return year;
    }

    public boolean isAd() {
        return isAd;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = audioLength;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }

    public void setAudio_id(int audio_id) {
        this.audio_id = audio_id;
    }

    public void setComboActorName(String comboActorName) {
        this.comboActorName = comboActorName;
    }

    public void setComedianName(String comedianName) {
        this.comedianName = comedianName;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilmName(String filmName) {
        this.filmName = filmName;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public void setHeroName(String heroName) {
        this.heroName = heroName;
    }

    public void setHeroineName(String heroineName) {
        this.heroineName = heroineName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNumberShared(int numberShared) {
        this.numberShared = numberShared;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpload_audio_id(int upload_audio_id) {
        this.upload_audio_id = upload_audio_id;
    }

    public void setUploadedUser(String uploadedUser) {
        this.uploadedUser = uploadedUser;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setVillanName(String villanName) {
        this.villanName = villanName;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Framework entry point for unparcelling: createFromParcel hands off to the Parcel
     * constructor, and newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<AudioDetailsModel> CREATOR = new Creator<AudioDetailsModel>() {
        @Override
        public AudioDetailsModel createFromParcel(Parcel in) {
            return new AudioDetailsModel(in);
        }

        @Override
        public AudioDetailsModel[] newArray(int size) {
            return new AudioDetailsModel[size];
        }
    };

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty-six values in a fixed order: two ints, fifteen strings ending with year, a
     * byte for isDeleted, two ints, two strings, userId, two bytes and gifUrl. The Parcel
     * constructor reads them back by position, so adding or moving a field means changing both
     * methods the same way; a single mismatch shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audio_id);
        dest.writeInt(upload_audio_id);
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeString(userType);
        dest.writeString(userName);
        dest.writeString(title);
        dest.writeString(filmName);
        dest.writeString(audioLink);
        dest.writeString(audioLength);
        dest.writeString(language);
        dest.writeString(heroName);
        dest.writeString(heroineName);
        dest.writeString(villanName);
        dest.writeString(comedianName);
        dest.writeString(comboActorName);
        dest.writeString(year);
        // Each boolean is written as one byte, 1 for true and 0 for false, and read back as byte
        // != 0.
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeInt(reportCount);
        dest.writeInt(numberShared);
        dest.writeString(uploadedUser);
        dest.writeString(type);
        dest.writeInt(userId);
        dest.writeByte((byte) (isFavourite ? 1 : 0));
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeString(gifUrl);
    }

    /**
     * Empty constructor used by Gson and by code that builds an instance and fills it through
     * setters; every field starts at 0, false or null.
     */
    public AudioDetailsModel(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; Parcel keeps null strings,
     * so a null title comes back as null.
     */
    protected AudioDetailsModel(Parcel in) {
        audio_id = in.readInt();
        upload_audio_id = in.readInt();
        fileId = in.readString();
        fileName = in.readString();
        userType = in.readString();
        userName = in.readString();
        title = in.readString();
        filmName = in.readString();
        audioLink = in.readString();
        audioLength = in.readString();
        language = in.readString();
        heroName = in.readString();
        heroineName = in.readString();
        villanName = in.readString();
        comedianName = in.readString();
        comboActorName = in.readString();
        year = in.readString();
        isDeleted = in.readByte() != 0;
        reportCount = in.readInt();
        numberShared = in.readInt();
        uploadedUser = in.readString();
        type = in.readString();
        userId = in.readInt();
        isFavourite = in.readByte() != 0;
        isAd = in.readByte() != 0;
        gifUrl = in.readString();
    }

}
