/*
 * Returns a user's audio rows from DatabaseService, or null for any negative userId.
 */
package com.valsavan.hahahaa.action;

import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;

import java.util.List;

public class AudioByIdLoader {

    public static List<AudioTableModel> loadUserAudios(int userId) throws Exception {
        // 0 is accepted; -1 and below return null rather than an empty list, so callers must check
        // for null.
        if (userId > -1) {
            return DatabaseService.getAudioList(userId);
        }
        return null;
    }
}
