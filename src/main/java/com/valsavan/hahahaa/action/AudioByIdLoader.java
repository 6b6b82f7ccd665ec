package com.valsavan.hahahaa.action;

import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;

import java.util.List;

public class AudioByIdLoader {

    public static List<AudioTableModel> loadAudioById(int audioId) throws Exception {
        // Negative ids return null rather than an empty list; zero is still queried.
        if (audioId > -1) {
            return DatabaseService.getAudioList(audioId);
        }
        return null;
    }
}
