/*
 * Parses a configuration reply with Gson into ConfigurationMainModel and stores its categories
 * through DatabaseService before every test. The tests then check the stored categories and audios
 * with DatabaseService and AudioRepository lookups. A test may save again, clear the cache or
 * delete an audio, and the counts that follow show which rows survive.
 */
package com.valsavan.hahahaa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.model.FavouriteMainModel;
import com.valsavan.hahahaa.model.MyAudiosMainModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The DB rules a configuration sync and a deletion rest on (issue 5), on a configuration reply
 * as the server sends it: the user is 7; audio 1 is a favourite, 2 is the user's upload, 3 and 4
 * belong to others; audio 3 is in both categories.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {

    /**
     * Troll_test has no audios key, and audio 3 appears in both categories, so one saved audio
     * must serve two categories.
     */
    private static final String CONFIGURATION = "{\"data\":{\"category_list\":["
            + "{\"category_id\":1,\"category_title\":\"Comedy\",\"color\":\"#F44336\",\"type\":\"audio\",\"audios\":["
            + "{\"audio_id\":1,\"title\":\"one\",\"language\":\"tamil\",\"type\":\"audio\",\"is_favourite\":true},"
            + "{\"audio_id\":2,\"title\":\"two\",\"language\":\"tamil\",\"type\":\"audio\",\"user_id\":7},"
            + "{\"audio_id\":3,\"title\":\"three\",\"language\":\"tamil\",\"type\":\"audio\"}]},"
            + "{\"category_id\":2,\"category_title\":\"Punch\",\"color\":\"#4CAF50\",\"type\":\"audio\",\"audios\":["
            + "{\"audio_id\":3,\"title\":\"three\",\"language\":\"tamil\",\"type\":\"audio\"},"
            + "{\"audio_id\":4,\"title\":\"four\",\"language\":\"telugu\",\"type\":\"audio\"}]},"
            + "{\"category_id\":3,\"category_title\":\"Troll_test\",\"color\":\"#000000\",\"type\":\"audio\"}]}}";

    @Before
    public void saveConfiguration() throws Exception {
        DatabaseService.saveCategories(new Gson().fromJson(CONFIGURATION, ConfigurationMainModel.class).getData().getCatogeryListWithType());
    }

    @Test
    public void categoriesHoldTheirAudiosInTheUsersLanguageOnly() throws Exception {
        // Troll_ categories are not stored.
        assertEquals(2, AudioRepository.getCategoriesByType("audio").size());
        // "Tamil" with a capital still finds all three tamil audios of category 1, so the language
        // match ignores case.
        assertEquals(3, DatabaseService.getAudiosByCategory(1, "Tamil").size());
        assertEquals(1, DatabaseService.getAudiosByCategory(2, "tamil").size());
        // Category 2 holds one audio per language: audio 3 in tamil and audio 4 in telugu.
        assertEquals(1, DatabaseService.getAudiosByCategory(2, "telugu").size());
        // Saving the same configuration again adds no rows.
        saveConfiguration();
        assertEquals(2, AudioRepository.getAllCategories().size());
        assertEquals(3, DatabaseService.getAudiosByCategory(1, "tamil").size());
    }

    @Test
    public void aResyncKeepsFavouritesAndOwnUploadsAndADeletionLeavesEveryCategory() throws Exception {
        // Clearing for user 7 drops every category, and keeps only the audios that are a favourite
        // or the user's own upload.
        DatabaseService.clearCache(7);
        assertEquals(0, AudioRepository.getAllCategories().size());
        assertNotNull(DatabaseService.getAudio(1));
        assertNotNull(DatabaseService.getAudio(2));
        assertNull(DatabaseService.getAudio(3));
        assertNull(DatabaseService.getAudio(4));

        saveConfiguration();
        // Audio 3 is deleted after the resync, while it belongs to both categories.
        DatabaseService.deleteAudio(DatabaseService.getAudio(3));
        assertNull(DatabaseService.getAudio(3));
        // Category 1 drops from 3 audios to 2, and category 2 loses its only tamil audio.
        assertEquals(2, DatabaseService.getAudiosByCategory(1, "tamil").size());
        assertEquals(0, DatabaseService.getAudiosByCategory(2, "tamil").size());
        // The favourite, audio 1, survives the deletion.
        assertEquals(1, DatabaseService.getFavouriteAudios("audio").size());
    }

    /** An upload that comes with "id" 9 and no "audio_id" is kept once, however often it is synced. */
    @Test
    public void anUploadKnownByItsUploadIdIsStoredOnce() throws Exception {
        String reply = "{\"data\":[{\"id\":9,\"title\":\"nine\",\"language\":\"tamil\",\"type\":\"audio\",\"user_id\":7}]}";
        // Two rounds, each saving the same reply both as uploads and as favourites, make four
        // saves of the same audio.
        for (int sync = 0; sync < 2; sync++) {
            DatabaseService.saveMyAudios(new Gson().fromJson(reply, MyAudiosMainModel.class));
            DatabaseService.saveFavourites(new Gson().fromJson(reply, FavouriteMainModel.class));
        }
        // Queries the table directly, so every stored row with audio_id 9 is counted.
        assertEquals(1, new Select().from(AudioTableModel.class).where("audio_id = ?", 9).count());
    }
}
