/*
 * Reads every stored category through DatabaseService and sends a cached audio file to another app
 * through DialogUtils.shareCachedFile. The two sharing helpers differ only in the target package
 * they pass. An instance holds no state, and the activity given to the constructor is not kept.
 */
package com.valsavan.hahahaa.action;

import android.app.Activity;

import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.DialogUtils;

import java.util.List;

/**
 * The stored categories, and the share of a cached audio file.
 */
public class CategoryRepository {

    public CategoryRepository(Activity activity) {
    }

    /**
     * Every category in the database, audio and GIF alike.
     */
    public List<CategoryTableModel> loadAllCategories() throws Exception {
        // Exceptions from the database read reach the caller unchanged.
        return DatabaseService.getAllCategories();
    }

    /**
     * Sends the audio file fileName of the app's external files folder to WhatsApp.
     */
    public static void shareToWhatsApp(Activity activity, String fileName) {
        DialogUtils.shareCachedFile(activity, fileName, "audio/*", DialogUtils.WHATSAPP_PACKAGE);
    }

    /**
     * Offers the audio file fileName to any app that takes ACTION_SEND.
     */
    public static void shareToOthers(Activity activity, String fileName) {
        DialogUtils.shareCachedFile(activity, fileName, "audio/*", null);
    }
}
