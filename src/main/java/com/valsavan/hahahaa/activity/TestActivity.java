/*
 * A test screen whose buttons record a fixed song id, show a progress indicator or open the system
 * usage access settings. On creation it toasts the data URI of the launching intent. It also
 * fetches the shared AudioPlayer and its MediaPlayer, creates an ApiRequester and an AudioHandler
 * with no overrides.
 */
package com.valsavan.hahahaa.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.service.AudioHandler;

public class TestActivity extends AppBaseActivity {

    Button song1Button;
    Button song2Button;
    Button song3Button;
    Button song4Button;
    Button song5Button;
    Button floatButton;

    private AudioPlayer audioPlayer;
    private MediaPlayer mediaPlayer;

    private String selectedSong;
    private ApiRequester apiRequester;
    private AudioHandler audioHandler;

    /**
     * Every button shares songClickListener, which tells them apart by view id.
     */
    private void initViews(){
        song1Button=(Button) findViewById(R.id.btn_song1);
        song2Button=(Button) findViewById(R.id.btn_song2);
        song3Button=(Button) findViewById(R.id.btn_song3);
        song4Button=(Button) findViewById(R.id.btn_song4);
        song5Button=(Button) findViewById(R.id.btn_song5);
        floatButton=(Button) findViewById(R.id.btn_float);

        song1Button.setOnClickListener(songClickListener);
        song2Button.setOnClickListener(songClickListener);
        song3Button.setOnClickListener(songClickListener);
        song4Button.setOnClickListener(songClickListener);
        song5Button.setOnClickListener(songClickListener);
        floatButton.setOnClickListener(songClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        initViews();

        // Reads getIntent().getData(), so the activity expects to be started with a data URI.
        Toast.makeText(this,""+getIntent().getData().toString(),Toast.LENGTH_SHORT).show();
        // AudioPlayer comes from getInstance, and the MediaPlayer from that instance.
        audioPlayer = AudioPlayer.getInstance();
        mediaPlayer = audioPlayer.getMediaPlayer();


         apiRequester=new ApiRequester(TestActivity.this);

        audioHandler = new AudioHandler() {
        };
    }

    private View.OnClickListener songClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Song buttons only overwrite selectedSong, so the last one pressed wins.
            switch (v.getId()){
                case(R.id.btn_song1):{
                    selectedSong="1111";
                    break;
                }
                case(R.id.btn_song2):{
                    selectedSong="1112";
                    break;
                }
                case(R.id.btn_song3):{
                    selectedSong="1113";
                    break;
                }
                case(R.id.btn_song4):{
                    selectedSong="1114";
                    break;
                }
                case(R.id.btn_song5):{

                    // Only opens the progress indicator; if showing it throws, the progress is
                    // closed and the exception message shown in an alert.
                    try {
                        showProgress(null);
                    }catch (Exception e){
                        dismissProgress();
                        showCustomAlert(e.getMessage());
                    }
                    break;
                }

                case(R.id.btn_float):{

                    // Opens the system screen for granting usage access, by its Settings action
                    // string.
                    Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                    startActivity(intent);
                    break;
                }


            }

        }
    };




}
