/*
 * Static facade that forwards each local-database read or write to AudioRepository, adding null
 * and empty-input guards and rethrowing any failure as a checked Exception whose cause is the
 * original. Most writes are static synchronized, so they serialize on the class object against
 * each other, while the reads and deleteAudio take no lock. Several writes return
 * AppConstants.defaultLongValue when their guard skips the repository call.
 */
package com.valsavan.hahahaa.service;

import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.CatogeryListModel;
import com.valsavan.hahahaa.model.FavouriteMainModel;
import com.valsavan.hahahaa.model.MyAudiosMainModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.utility.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class DatabaseService {

    /**
     * Unlike most methods here, neither this nor getUserStatus wraps failures, so repository
     * exceptions propagate unchanged.
     */
    public static UserTableModel getCurrentUser() {
        return AudioRepository.getUser();
    }

    public static List<CategoryTableModel> getAllCategories() throws Exception {
        List<CategoryTableModel> categories = null;
        try {
            categories = AudioRepository.getAllCategories();
        } catch (Exception e) {
            // Wrapping keeps the original exception as the cause; the same pattern repeats
            // throughout this class.
            throw new Exception(e);
        }
        return categories;
    }

    public static synchronized void saveAudioDetails(AudioDetailsModel audioDetailsModel) throws Exception {
        // A null model is ignored without error.
        if (audioDetailsModel != null) {
            try {
                int audioId = audioDetailsModel.getAudio_id();

                // When audio_id is 0, the lookup uses upload_audio_id instead; for example,
                // audio_id 0 with upload id 57 looks up 57, while audio_id 12 looks up 12.
                AudioTableModel audioModel = AudioRepository.findAudio(audioId == 0 ? audioDetailsModel.getUpload_audio_id() : audioId);
                // Upsert: inserts when no row matches, otherwise updates the found row with the
                // new details.
                if (audioModel == null) {
                    AudioRepository.insertAudio(audioDetailsModel);
                } else {
                    AudioRepository.updateAudio(audioModel, audioDetailsModel);
                }
            } catch (Exception e) {
                throw new Exception(e);
            }
        }
    }

    /**
     * Saves an audio to the local DB.
     * @param audioTableModel
     * @param isStar
     */
    public static synchronized long saveAudio(AudioTableModel audioTableModel, boolean isStar) throws Exception {
        // Stays at the default when the model is null and no save is attempted.
        long result = AppConstants.defaultLongValue;
        if (audioTableModel != null) {
            try {
                result = AudioRepository.saveAudioFavourite(audioTableModel, isStar);
            } catch (Exception e) {
                throw new Exception(e);
            }
        }
        return result;
    }

    public static void deleteAudio(AudioTableModel audioTableModel) throws Exception {
        // A null model makes this a no-op; this method is not synchronized with the writes above.
        if (audioTableModel != null) {
            try {
                AudioRepository.deleteAudio(audioTableModel);
            } catch (Exception e) {
                throw new Exception(e);
            }
        }
    }

    public static synchronized void clearCache(int userId) throws Exception {
        try {
            // Serialized with the other synchronized writes, so a clear cannot interleave with a
            // save.
            AudioRepository.clearCache(userId);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Returns an single object of Audio
     * @param audioId
     * @return audio
     */
    public static AudioTableModel getAudio(int audioId) throws Exception {
        AudioTableModel audio = null;
        try {
            audio = AudioRepository.getAudioById(audioId);
        } catch (Exception e) {
            throw new Exception(e);
        }
        return audio;
    }

    public static List<AudioTableModel> getAudiosByCategory(int categoryId, String lang) throws Exception {
        List<AudioTableModel> audios = null;
        try {
            // The language is lowercased before the query; a null lang throws inside the try and
            // is rethrown wrapped.
            audios = AudioRepository.getAudiosByCategory(categoryId, lang.toLowerCase());
        } catch (Exception e) {
            throw new Exception(e);
        }
        return audios;
    }

    public static List<AudioTableModel> getFavouriteAudios(String type) throws Exception {
        List<AudioTableModel> audios = null;
        try {
            audios = AudioRepository.getFavouriteAudios(type);
        } catch (Exception e) {
            throw new Exception(e);
        }
        return audios;
    }

    public static List<AudioTableModel> getAudioList(int userId) throws Exception {
        List<AudioTableModel> audios = null;
        try {
            audios = AudioRepository.getAudiosByUser(userId);
        } catch (Exception e) {
            throw new Exception(e);
        }
        return audios;
    }

    public static String getUserStatus() {
        return AudioRepository.getUserStatus();
    }

    public static synchronized void saveFavourites(FavouriteMainModel favMainModel) throws Exception {
        try {
            if (favMainModel != null) {
                // An empty favourites list is skipped without calling the repository; a null
                // getData() list throws and is rethrown wrapped.
                if (favMainModel.getData().size() > 0) {
                    AudioRepository.saveFavouriteAudios(favMainModel);
                }
            }
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public static CategoryTableModel getCategory(int categoryId) throws Exception {
        CategoryTableModel category = null;
        try {
            category = AudioRepository.getCategoryById(categoryId);
        } catch (Exception e) {
            throw new Exception(e);
        }
        return category;
    }

    public static synchronized void saveMyAudios(MyAudiosMainModel myAudiosMainModel) throws Exception {
        try {
            if (myAudiosMainModel != null) {
                // Same guard as saveFavourites: null or empty data makes the call a no-op.
                if (myAudiosMainModel.getData().size() > 0) {
                    AudioRepository.saveMyAudios(myAudiosMainModel);
                }
            }
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public static synchronized void saveCategories(ArrayList<CatogeryListModel> data) throws Exception {
        try {
            // A null or empty category list makes the call a no-op.
            if (data != null) {
                if (data.size() > 0) {
                    AudioRepository.saveCategories(data);
                }
            }
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public static synchronized long createUser(String phoneNumber) throws Exception {
        long result = AppConstants.defaultLongValue;
        try {
            // A null or empty phone number returns the default without creating a user.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                result = AudioRepository.createUser(phoneNumber);
            }
        } catch (Exception e) {
            throw new Exception(e);
        }
        return result;
    }

    public static synchronized void saveLastSyncTime(UserTableModel currentUser, String lastSyncTime) throws Exception {

        // A null user makes this a no-op, and lastSyncTime is passed on unchecked.
        if (currentUser != null) {
            try {
                AudioRepository.saveLastSyncTime(currentUser, lastSyncTime);
            } catch (Exception e) {
                throw new Exception(e);
            }
        }
    }

    public static synchronized long saveUser(UserTableModel currentUser, String emailId, int age, String gender, String language) throws Exception {
        // No null guard here, unlike the other user writes; the arguments pass straight to
        // updateUserProfile.
        long result = 0l;
        try {
            result = AudioRepository.updateUserProfile(currentUser, emailId, age, gender, language);
        } catch (Exception e) {
            throw new Exception(e);
        }
        return result;
    }


    public static synchronized long saveUserProfile(UserTableModel currentUser, String phoneNumber, String displayName, String language, String emailId, String gender, int age, int userId) throws Exception {
        long result = AppConstants.defaultLongValue;
        // All of currentUser, language and displayName must be non-null. Otherwise the default is
        // returned and nothing is saved.
        if (currentUser != null && (language != null & displayName != null)) {
            try {
                result = AudioRepository.saveUser(currentUser, phoneNumber, displayName, language, emailId, gender, age, userId);
            } catch (Exception e) {
                throw new Exception(e);
            }
        }
        return result;
    }
}
