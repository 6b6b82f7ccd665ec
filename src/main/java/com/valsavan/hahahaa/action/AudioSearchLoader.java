package com.valsavan.hahahaa.action;

import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;

import java.util.List;

public class AudioSearchLoader {

    /**
     * The query is passed unchanged to DatabaseService.getFavouriteAudios, and exceptions propagate to
     * the caller.
     */
    public static List<AudioTableModel> loadAudioByQuery(String query) throws Exception {
        return DatabaseService.getFavouriteAudios(query);
    }
}
