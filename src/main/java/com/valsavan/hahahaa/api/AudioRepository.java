/*
 * Persists users, categories, audios and audio-to-category mappings in a local ActiveAndroid
 * database and reads them back. Lists of AudioDetailsModel (category contents, favourites, the
 * user's own audios) flow into the save methods. These use the helper lookups to skip pairs that
 * are already mapped and to insert or update each audio row. Audio rows are keyed by audio_id,
 * which falls back to upload_audio_id when audio_id is 0. The single user record is always read as
 * the row with id 1.
 */
package com.valsavan.hahahaa.api;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.CatogeryListModel;
import com.valsavan.hahahaa.model.FavouriteMainModel;
import com.valsavan.hahahaa.model.MyAudiosMainModel;
import com.valsavan.hahahaa.model.dbmodel.AudioMappingTable;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.utility.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class AudioRepository {

    /**
     * Copies only the supplied fields onto the user model: null strings, an age of 0 or less, or a
     * userId below 0 leave the stored value unchanged. The result is the row id returned by
     * save().
     */
    public static long saveUser(UserTableModel userModel, String phoneNumber, String displayName, String language, String emailId, String gender, int age, int userId) {
        if (phoneNumber != null) {
            userModel.setPhoneNumber(phoneNumber);
        }
        if (displayName != null) {
            userModel.setDisplayName(displayName);
        }

        if (language != null) {
            userModel.setLanguage(language);
        }

        if (emailId != null) {
            userModel.setEmailId(emailId);
        }

        if (gender != null) {
            userModel.setGender(gender);
        }

        if (age > 0) {
            userModel.setAge(age);
        }

        if (userId > -1) {
            userModel.setUserId(userId);
        }
        return userModel.save();
    }

    public static long saveAudioFavourite(AudioTableModel audioTableModel, boolean isFavourite) {
        audioTableModel.setFavorite(isFavourite);
        return audioTableModel.save();
    }

    /**
     * Drops every category and mapping but keeps audio rows that are favourites or belong to the
     * given user, so saved and own audios survive a refresh.
     */
    public static void clearCache(int userId) {
        new Delete().from(CategoryTableModel.class).execute();
        new Delete().from(AudioTableModel.class).where("is_favorite = ? AND NOT user_id = ?", false, userId).execute();
        new Delete().from(AudioMappingTable.class).execute();
    }

    /**
     * Removes the audio row and every category mapping with its audio_id; the category rows
     * themselves stay.
     */
    public static void deleteAudio(AudioTableModel audioModel) {
        new Delete().from(AudioTableModel.class).where("audio_id = ?", audioModel.getAudioId()).execute();
        new Delete().from(AudioMappingTable.class).where("audio_id = ?", audioModel.getAudioId()).execute();
    }

    /**
     * Joins audios to their mappings on audio_id and keeps only non-deleted rows of the given
     * category and language.
     */
    public static List<AudioTableModel> getAudiosByCategory(int categoryId, String language) {

        return new Select()
                .from(AudioTableModel.class)
                .join(AudioMappingTable.class)
                .on("AudioMappingTable.audio_id = AudioTable.audio_id ")
                .where("category_id = ? AND AudioTable.is_deleted = ? AND language = ?", categoryId, false, language)
                .execute();
    }

    /**
     * Returns non-deleted favourite audios of one type, sorted by title.
     */
    public static List<AudioTableModel> getFavouriteAudios(String audioType) {
        return new Select()
                .from(AudioTableModel.class)
                .orderBy("title ASC")
                .where("is_favorite = ? AND is_deleted = ? AND type = ?", 1, false, audioType)
                .execute();
    }

    public static AudioTableModel getAudioById(int audioId) {
        return new Select()
                .from(AudioTableModel.class)
                .where("audio_id = ?", audioId)
                .executeSingle();
    }

    public static List<AudioTableModel> getAudiosByUser(int userId) {
        return new Select()
                .from(AudioTableModel.class)
                .where("user_id = ? AND is_deleted = ?", userId, false)
                .execute();
    }

    public static CategoryTableModel getCategoryById(int categoryId) {
        return new Select()
                .from(CategoryTableModel.class)
                .where("category_id = ?", categoryId)
                .executeSingle();
    }

    public static List<CategoryTableModel> getAllCategories() {
        return new Select()
                .from(CategoryTableModel.class)
                .execute();
    }

    public static List<CategoryTableModel> getCategoriesByType(String categoryType) {
        return new Select()
                .from(CategoryTableModel.class)
                .where("category_type = ?", categoryType)
                .execute();
    }

    /**
     * Returns the row whose id is 1, or null when no user has been saved yet.
     */
    public static UserTableModel getUser() {
        return new Select()
                .from(UserTableModel.class)
                .where("id = ?", "1")
                .executeSingle();
    }

    /**
     * Classifies the stored user: a phone number plus display name and language gives
     * validUserKey, a phone number alone gives otpVerifiedUserKey, and a missing user or phone
     * number gives newUserKey.
     */
    public static String getUserStatus() {
        UserTableModel userModel = new Select()
                .from(UserTableModel.class)
                .where("id = ?", "1")
                .executeSingle();

        if (userModel != null && userModel.getDisplayName() != null && userModel.getLanguage() != null && userModel.getPhoneNumber() != null) {
            return AppConstants.validUserKey;
        } else if (userModel != null && userModel.getPhoneNumber() != null) {
            return AppConstants.otpVerifiedUserKey;
        }

        return AppConstants.newUserKey;
    }

    /**
     * Builds a new row from the model. Example: audio_id 0 with upload_audio_id 57 is stored as
     * audio_id 57, while audio_id 12 is stored as 12 whatever upload_audio_id holds.
     */
    public static void insertAudio(AudioDetailsModel audioDetailsModel) {
        AudioTableModel audioTableModel = new AudioTableModel();
        if(audioDetailsModel.getAudio_id()==0 && audioDetailsModel.getUpload_audio_id()!=0)
            audioTableModel.setAudioId(audioDetailsModel.getUpload_audio_id());
        else
            audioTableModel.setAudioId(audioDetailsModel.getAudio_id());
        audioTableModel.setFileId(audioDetailsModel.getFileId());
        audioTableModel.setFileName(audioDetailsModel.getFileName());
        audioTableModel.setUserType(audioDetailsModel.getUserType());
        audioTableModel.setAudioLink(audioDetailsModel.getAudioLink());
        audioTableModel.setTitle(audioDetailsModel.getTitle());
        audioTableModel.setTrackLength(audioDetailsModel.getAudioLength());
        audioTableModel.setNoShared(audioDetailsModel.getNumberShared());
        audioTableModel.setFilmName(audioDetailsModel.getFilmName());
        // The uploader name wins over the plain user name unless it is null or empty.
        if(audioDetailsModel.getUploadedUser()!=null && !audioDetailsModel.getUploadedUser().isEmpty())
            audioTableModel.setUserName(audioDetailsModel.getUploadedUser());
        else
            audioTableModel.setUserName(audioDetailsModel.getUserName());
        audioTableModel.setUserId(audioDetailsModel.getUserId());
        audioTableModel.setFavorite(audioDetailsModel.isFavourite());
        audioTableModel.setHeroName(audioDetailsModel.getHeroName());
        audioTableModel.setHeroineName(audioDetailsModel.getHeroineName());
        audioTableModel.setVillanName(audioDetailsModel.getVillanName());
        audioTableModel.setComboActorName(audioDetailsModel.getComboActorName());
        audioTableModel.setComedianName(audioDetailsModel.getComedianName());
        audioTableModel.setLanguage(audioDetailsModel.getLanguage());
        // Year arrives as a string and is parsed only when non-empty; a non-numeric value throws
        // NumberFormatException.
        if(audioDetailsModel.getYear()!=null && !audioDetailsModel.getYear().isEmpty())
            audioTableModel.setYear(Integer.parseInt(audioDetailsModel.getYear()));
        // New rows are always stored as not deleted, unlike updateAudio, which copies the model's
        // flag.
        audioTableModel.setDeleted(false);
        audioTableModel.setReportCount(audioDetailsModel.getReportCount());
        audioTableModel.setType(audioDetailsModel.getType());
        audioTableModel.save();
    }

    /**
     * All rows are written in one transaction so they commit together. An audio already mapped to
     * this category is skipped entirely; otherwise the mapping is added first, then the audio row
     * is inserted or overwritten.
     */
    public static void saveAudioList(List<AudioDetailsModel> audioList, int categoryId) {
        int i, audioId;
        ActiveAndroid.beginTransaction();
        AudioTableModel audioTableModel = null;
        for (i = 0; i < audioList.size(); i++) {
            audioId = audioList.get(i).getAudio_id();
            if (!isAudioMapped(audioId, categoryId)) {
                insertAudioMapping(audioId, categoryId);
                audioTableModel = findAudio(audioId);
                if (audioTableModel == null) {
                    insertAudio(audioList.get(i));
                } else {
                    updateAudio(audioTableModel, audioList.get(i));
                }
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * Inserts each favourite not yet stored and forces its favourite flag to true first; audios
     * already present are left untouched, including their favourite flag.
     */
    public static void saveFavouriteAudios(FavouriteMainModel favouriteMainModel) {
        int i, audioId;
        AudioTableModel audioTableModel = null;
        ArrayList<AudioDetailsModel> audioDetailsModels = favouriteMainModel.getData();
        int audioListSize = audioDetailsModels.size();
        ActiveAndroid.beginTransaction();
        for (i = 0; i < audioListSize; i++) {
            audioId = audioDetailsModels.get(i).getAudio_id();
            // insertAudio stores an audio_id of 0 under upload_audio_id, so it is looked up there.
            audioTableModel = findAudio(audioId == 0 ? audioDetailsModels.get(i).getUpload_audio_id() : audioId);
            if (audioTableModel == null) {
                audioDetailsModels.get(i).setFavourite(true);
                insertAudio(audioDetailsModels.get(i));
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * Same insert-if-missing logic as saveFavouriteAudios, but without a transaction and without
     * setting the favourite flag, so each insert is saved on its own.
     */
    public static void saveMyAudios(MyAudiosMainModel myAudiosMainModel) {
        int i, audioId;
        AudioTableModel audioTableModel = null;
        ArrayList<AudioDetailsModel> myAudios = myAudiosMainModel.getData();
        int audioListSize = myAudios.size();

        for (i = 0; i < audioListSize; i++) {
            audioId = myAudios.get(i).getAudio_id();
            // insertAudio stores an audio_id of 0 under upload_audio_id, so it is looked up there.
            audioTableModel = findAudio(audioId == 0 ? myAudios.get(i).getUpload_audio_id() : audioId);
            if (audioTableModel == null) {
                insertAudio(myAudios.get(i));
            }
        }
    }

    /**
     * Stores each category and its audios in one transaction, and a null audio list counts as
     * empty. Example: category 3 with audios 10 and 11, where 10 is already mapped to 3, adds only
     * the 11 mapping and then inserts or updates audio 11.
     */
    public static void saveCategories(ArrayList<CatogeryListModel> categories) {
        int i, categoryId, audioId;
        ActiveAndroid.beginTransaction();
        String categoryName, categoryColor, categoryType;
        for (i = 0; i < categories.size(); i++) {
            categoryId = categories.get(i).getCategoryId();
            categoryName = categories.get(i).getCategoryTitle();
            categoryColor = categories.get(i).getColor();
            categoryType = categories.get(i).getCategoryType();
            // categories whose title contains "Troll_" are not stored
            if(!categoryName.contains("Troll_")){
                insertCategory(categoryId, categoryName, categoryColor, categoryType);
                List<AudioDetailsModel> audioList = null;
                if (categories.get(i).getAudios()!=null) {
                    audioList = categories.get(i).getAudios();
                }else{
                    audioList = new ArrayList<>();
                }

                for (int j = 0; j < audioList.size(); j++) {
                    audioId = audioList.get(j).getAudio_id();
                    if (!isAudioMapped(audioId, categoryId)) {
                        insertAudioMapping(audioId, categoryId);
                        AudioTableModel audioTableModel = findAudio(audioId);
                        if (audioTableModel == null) {
                            insertAudio(audioList.get(j));
                        } else {
                            updateAudio(audioTableModel, audioList.get(j));
                        }
                    }
                }
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /*-------------------helper methods-----------------------------------*/

    public static AudioTableModel findAudio(int audioId) {
        // Matches on audio_id alone and returns null when absent, which callers use to choose
        // insert over update.
        AudioTableModel audioTableModel = new Select()
                .from(AudioTableModel.class)
                .where("audio_id = ?", audioId)
                .executeSingle();
        return audioTableModel;
    }

    /**
     * Counts mappings for the exact audio and category pair; both ids are passed as string query
     * arguments.
     */
    public static boolean isAudioMapped(int audioId, int categoryId) {

        long found = new Select()
                .from(AudioMappingTable.class)
                .where("audio_id = ? AND category_id = ?", String.valueOf(audioId), String.valueOf(categoryId))
                .count();
        if (found > 0) {
            return true;
        }

        return false;
    }

    /**
     * A category counts as existing only when id, title and type all match, so a changed title or
     * type for the same id makes insertCategory add another row.
     */
    public static boolean isCategoryExists(int categoryId, String categoryName, String category_type) {

        long found = new Select()
                .from(CategoryTableModel.class)
                .where("category_id = ? AND title = ? AND category_type = ?", String.valueOf(categoryId), categoryName, category_type)
                .count();
        if (found > 0) {
            return true;
        }

        return false;
    }

    /**
     * Creates a new user row holding only the phone number.
     */
    public static long createUser(String phoneNumber) {
        UserTableModel userModel = new UserTableModel();
        userModel.setPhoneNumber(phoneNumber);

        return userModel.save();
    }

    /**
     * Overwrites the fields of an existing row from the model, using the same id and user-name
     * fallbacks as insertAudio. It also copies the deleted and favourite flags from the model, so
     * a stored favourite loses the flag if the model has it false.
     */
    public static void updateAudio(AudioTableModel audioTableModel, AudioDetailsModel audioDetailsModel) {
        if(audioDetailsModel.getAudio_id()==0 && audioDetailsModel.getUpload_audio_id()!=0)
            audioTableModel.setAudioId(audioDetailsModel.getUpload_audio_id());
        else
            audioTableModel.setAudioId(audioDetailsModel.getAudio_id());
        audioTableModel.setFileId(audioDetailsModel.getFileId());
        audioTableModel.setFileName(audioDetailsModel.getFileName());
        audioTableModel.setUserType(audioDetailsModel.getUserType());
        audioTableModel.setAudioLink(audioDetailsModel.getAudioLink());
        audioTableModel.setTitle(audioDetailsModel.getTitle());
        audioTableModel.setTrackLength(audioDetailsModel.getAudioLength());
        audioTableModel.setNoShared(audioDetailsModel.getNumberShared());
        audioTableModel.setFilmName(audioDetailsModel.getFilmName());
        if(audioDetailsModel.getUploadedUser()!=null && !audioDetailsModel.getUploadedUser().isEmpty())
            audioTableModel.setUserName(audioDetailsModel.getUploadedUser());
        else
            audioTableModel.setUserName(audioDetailsModel.getUserName());
        audioTableModel.setUserId(audioDetailsModel.getUserId());
        audioTableModel.setFavorite(audioDetailsModel.isFavourite());
        audioTableModel.setHeroName(audioDetailsModel.getHeroName());
        audioTableModel.setHeroineName(audioDetailsModel.getHeroineName());
        audioTableModel.setVillanName(audioDetailsModel.getVillanName());
        audioTableModel.setComboActorName(audioDetailsModel.getComboActorName());
        audioTableModel.setComedianName(audioDetailsModel.getComedianName());
        audioTableModel.setLanguage(audioDetailsModel.getLanguage());
        // An empty year keeps the previously stored value.
        if(audioDetailsModel.getYear()!=null && !audioDetailsModel.getYear().isEmpty())
            audioTableModel.setYear(Integer.parseInt(audioDetailsModel.getYear()));
        audioTableModel.setDeleted(audioDetailsModel.isDeleted());
        audioTableModel.setReportCount(audioDetailsModel.getReportCount());
        audioTableModel.setUserId(audioDetailsModel.getUserId());
        audioTableModel.setType(audioDetailsModel.getType());
        audioTableModel.save();
    }

    /**
     * Returns the new row id, or defaultLongValue when an identical category already exists.
     */
    public static long insertCategory(int categoryId, String categoryName, String categoryColor, String categoryType) {
        long insertedCategoryId;
        if (!isCategoryExists(categoryId, categoryName, categoryType)) {
            CategoryTableModel categories = new CategoryTableModel();
            categories.setCategoryId(categoryId);
            categories.setTitle(categoryName);
            categories.setDeleted(false);
            categories.setDeleted(false);
            categories.setCategoryType(categoryType);
            categories.setColor(categoryColor);
            insertedCategoryId = categories.save();
            return insertedCategoryId;
        }

        return AppConstants.defaultLongValue;
    }

    /**
     * Stores the sync time string as given and saves the user at once.
     */
    public static void saveLastSyncTime(UserTableModel userModel, String lastSyncTime) {
        userModel.setLastSyncTime(lastSyncTime);
        userModel.save();
    }

    /**
     * Adds a mapping without checking for duplicates; the save methods call isAudioMapped first.
     */
    public static long insertAudioMapping(int audioId, int categoryId) {
        AudioMappingTable audioMapping = new AudioMappingTable();
        audioMapping.setAudioId(audioId);
        audioMapping.setCategoryId(categoryId);
        audioMapping.setDeleted(false);

        return audioMapping.save();
    }

    /**
     * Unlike saveUser, this clears fields: a null email or gender becomes an empty string and age
     * 0 is stored as 0. Language changes only when it is non-empty.
     */
    public static long updateUserProfile(UserTableModel userModel, String emailId, int age, String gender, String language) {

        if (emailId != null) {
            userModel.setEmailId(emailId);
        } else {
            userModel.setEmailId("");
        }

        if (age != 0) {
            userModel.setAge(age);
        } else {
            userModel.setAge(0);
        }

        if (gender != null) {
            userModel.setGender(gender);
        } else {
            userModel.setGender("");
        }

        if (language != null && !language.isEmpty()) {
            userModel.setLanguage(language);
        }
        return userModel.save();
    }
}
