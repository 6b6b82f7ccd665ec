/*
 * Builds a storage key from "prod/", the current user's lowercased language, moodKey, the current
 * day and month, the file name and the mp3 extension.
 */
package com.valsavan.hahahaa.action;

import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;

import java.io.File;

public class AudioPathBuilder {

    public static String buildAudioPath(String filename) {
        // File.separator is '/' on Android, so a language "Tamil" and name "x" give "prod/tamil/"
        // + moodKey + "/" + day + "_" + month + "_x" + mp3Extension. A null current user or
        // language throws here.
        return "prod/" +
                DatabaseService.getCurrentUser().getLanguage().toLowerCase() + File.separator +
                AppConstants.moodKey + File.separator +
                DialogUtils.currentDay() + "_" +
                DialogUtils.currentMonth() + "_" +
                filename + AppConstants.mp3Extension;
    }
}
