/*
 * Gates AudioPlayer playback on storage permission. Each method checks
 * DialogUtils.hasStoragePermission and either forwards its arguments unchanged to play or
 * playFile, or asks for the permission instead, so nothing plays on that call.
 */
package com.valsavan.hahahaa.service;

import android.app.Activity;
import android.media.MediaPlayer;

import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.listener.SimpleActionListener;
import com.valsavan.hahahaa.utility.DialogUtils;

import rm.com.audiowave.AudioWaveView;

public class PlaybackHelper {

    public static void playIfPermitted(Activity context, MediaPlayer mediaPlayer, String audioS3Key, String saveFileName,
                                      ApiRequester apiRequester, AudioWaveListener audioWaveListener,
                                      AudioPlayer audioPlayer, AudioWaveView audioWaveView,
                                      SimpleActionListener playBackListener) {
        // play the audio
        if (DialogUtils.hasStoragePermission(context)) {
            // audioPlayer itself chooses between the cached file and a download, based on
            // saveFileName.
            audioPlayer.play(context, mediaPlayer, audioS3Key, saveFileName, apiRequester,
                    audioWaveListener, audioWaveView, playBackListener);
        } else {
            DialogUtils.requestStoragePermission(context);
        }
    }

    public static void playFileIfPermitted(AudioPlayer audioPlayer, MediaPlayer mediaPlayer, Activity context,
                                           String fileName, AudioWaveView audioWaveView,
                                           SimpleActionListener playBackListener) {
        if (DialogUtils.hasStoragePermission(context)) {
            // Plays an already stored file by name; unlike play, there is no download fallback if
            // the file is absent.
            audioPlayer.playFile(mediaPlayer, context, fileName, audioWaveView, playBackListener);
        } else {
            DialogUtils.requestStoragePermission(context);
        }
    }
}
