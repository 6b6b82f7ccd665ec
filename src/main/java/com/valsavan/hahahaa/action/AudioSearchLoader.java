package com.valsavan.hahahaa.action;

import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;

import java.util.List;

public class AudioSearchLoader {

    /**
     * The media type is passed unchanged to DatabaseService.getFavouriteAudios, and exceptions
     * propagate to the caller.
     */
    public static List<AudioTableModel> loadFavourites(String mediaType) throws Exception {
        return DatabaseService.getFavouriteAudios(mediaType);
    }
}
