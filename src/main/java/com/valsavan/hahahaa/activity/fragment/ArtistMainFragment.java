/*
 * Shows a grid of suggestion names for one media type and filter type, and opens an
 * ArtistListFragment for a tapped name. onCreate reads the arguments. onActivityCreated prepares
 * either the audio player or a Glide manager, creates the suggestion callback and then requests
 * suggestions through MediaUtils.fetchArtistMovieList. Results fill a three-column staggered grid.
 * An empty or failed result shows noAudioLayout over a single-column list built from the local
 * suggestions list.
 */
package com.valsavan.hahahaa.activity.fragment;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.MediaUtils;
import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.activity.fragment.base.BaseListIndexFragment;
import com.valsavan.hahahaa.adapter.GifListAdapter;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.listener.SelectionListener;
import com.valsavan.hahahaa.model.AutoCompleteMainModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.FragmentBackHandler;
import com.valsavan.hahahaa.utility.BackPressListener;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistMainFragment extends BaseListIndexFragment implements BackPressListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mediaType;
    private String filterType;
    private ApiRequester dataRequester;
    AudioPlayer mediaHelper;
    MediaPlayer mediaPlayer;
    private SharedPreferences prefs;
    private RequestManager gifRequestManager;
    private UserTableModel userModel;
    private UploadActivity.SuggestionCallback uploadListener;
    RequestManager requestManager;
    /**
     * Never filled within this class, so the fallback adapter always receives an empty list.
     */
    private List<String> suggestions = new ArrayList<>();

    /**
     * The no_suggestions and more_for_suggestions placeholder rows do nothing. Any other name
     * opens a result list in list_container, added to the back stack so back returns here.
     * filterType becomes that fragment's sort type, where any value other than ALTERNATE_SORT
     * turns into DEFAULT_SORT.
     */
    SelectionListener suggestionClickListener = new SelectionListener() {
        @Override
        public void onItemSelected(int pos, String name) {
            if((!name.equals(getString(R.string.no_suggestions))) && (!name.equals(getString(R.string.more_for_suggestions)))){
                ArtistListFragment fragment = ArtistListFragment.newInstance(mediaType,filterType,name);
                getChildFragmentManager().beginTransaction().replace(R.id.list_container, fragment).addToBackStack(null).commit();
            }
        }
    };

    /**
     * filterType must be non-null. Only the value "audio" sets up the media player; every other
     * value sets up a Glide request manager.
     */
    private void initPlayerOrService(){
        if(filterType.equals("audio")){
            mediaHelper = AudioPlayer.getInstance();
            mediaPlayer = mediaHelper.getMediaPlayer();
        }else{
            gifRequestManager = Glide.with(getActivity());
        }
    }

    /**
     * Sends no request when offline and shows a snackbar instead. userModel must already be set,
     * because the user's language is sent lowercased. The loading indicator shown here is hidden
     * by either uploadListener callback, or here if the call throws.
     */
    private void loadSuggestions(){
        if(DialogUtils.isNetworkAvailable(getActivity())){
            try
            {
                showLoading(null);
                MediaUtils.fetchArtistMovieList(getActivity(),filterType,mediaType,userModel.getLanguage().toLowerCase(),uploadListener,null);
            }catch (Exception ex){
                ex.printStackTrace();
                hideLoading();
            }
        }else{
            showNoInternetSnackbar(getView());
        }
    }

    /**
     * param1 becomes mediaType and param2 becomes filterType in onCreate.
     */
    public static ArtistMainFragment newInstance(String param1, String param2) {
        ArtistMainFragment fragment = new ArtistMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ArtistMainFragment() {
       //Required constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has read filterType from the arguments.
        initPlayerOrService();
        dataRequester = new ApiRequester(getActivity());
        prefs = PrefsUtils.getPreferences(getActivity());
        requestManager = Glide.with(getActivity());
        userModel = DatabaseService.getCurrentUser();
        // Must be assigned before loadSuggestions runs, because that call passes it on for the
        // results.
        uploadListener = new UploadActivity.SuggestionCallback() {
            @Override
            public void onSuggestions(AutoCompleteMainModel model, AutoCompleteTextView searchText) {
                hideLoading();
                if ( model != null && model.getData() != null && model.getData().size() > 0 ){
                    noAudioLayout.setVisibility(View.GONE);
                    GifListAdapter adapter = new GifListAdapter(getActivity(),model.getData(),requestManager,mediaType,filterType,suggestionClickListener);
                    // Non-empty results get a three-column grid; the fallback path below switches
                    // to a single-column list.
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                    recyclerView.setAdapter(adapter);
                }else{
                    noAudioLayout.setVisibility(View.VISIBLE);
                    GifListAdapter adapter = new GifListAdapter(getActivity(),suggestions,requestManager,mediaType,filterType,suggestionClickListener);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(adapter);
                }
            }
            @Override
            public void onSuggestionsFailed(String s) {
                hideLoading();
            }
        };
        loadSuggestions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaType = getArguments().getString(ARG_PARAM1);
            filterType = getArguments().getString(ARG_PARAM2);
            // An empty media type becomes "audio", while null stays null.
            if(mediaType != null && mediaType.isEmpty()){
                mediaType = "audio";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean handleBackPress() {
      // Delegates directly; unlike ArtistListFragment, it does not change the toolbar back button.
      return new FragmentBackHandler(this).handleBackPress();
    }
}
