/*
 * Routes a chosen GIF either to GifFullScreenActivity through an intent or to
 * GifFullScreenFragment through a fragment transaction. Both routes carry the model as a
 * Parcelable under GifKeys.imageKey. The activity route also records which model class was sent,
 * while the fragment route records the category id instead. The class also opens the text editor
 * dialog and feeds its result into a PhotoEditor.
 */
package com.valsavan.hahahaa.gif.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.gif.GifFullScreenActivity;
import com.valsavan.hahahaa.gif.GifFullScreenFragment;
import com.valsavan.hahahaa.gif.GifKeys;
import com.valsavan.hahahaa.gif.gifeditor.TextEditorDialogFragment;
import com.valsavan.hahahaa.gif.photoeditor.PhotoEditor;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;

/**
 * Opens a GIF full screen, where it is downloaded and shown, and opens the text editor on a
 * shown GIF. One instance serves the whole app.
 */
public class GifDownloader {

    /**
     * Has no fields, so sharing one instance carries no data between calls or screens.
     */
    public static final GifDownloader INSTANCE = new GifDownloader();

    private GifDownloader() {
    }

    public static GifDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Makes sure the app's external files directory, where the full-screen screens download
     * GIFs, exists (getExternalFilesDir creates it when missing).
     */
    public void init(Context context) {
        context.getExternalFilesDir(null);
    }

    /**
     * Opens GifFullScreenActivity on a GIF from the database.
     */
    public void download(Activity activity, AudioTableModel gif) {
        // The tag lets the receiving screen cast the extra back to AudioTableModel.
        startActivity(activity, gif, GifKeys.category);
    }

    /**
     * Opens GifFullScreenActivity on a GIF from a server list (search results).
     */
    public void download(Activity activity, AudioDetailsModel gif) {
        // Any tag other than GifKeys.category makes the receiver read AudioDetailsModel, following
        // startActivity's rule.
        startActivity(activity, gif, GifKeys.search);
    }

    /**
     * Shows GifFullScreenFragment on a GIF from the database through the given (child) fragment
     * manager; back returns to the list.
     */
    public void download(FragmentManager fragmentManager, AudioTableModel gif, String categoryId) {
        // categoryId is stored as given and may be null; nothing here checks it.
        showFragment(fragmentManager, gif, categoryId);
    }

    /**
     * Shows GifFullScreenFragment on a GIF from a server list; back returns to the list.
     */
    public void download(FragmentManager fragmentManager, AudioDetailsModel gif, String categoryId) {
        showFragment(fragmentManager, gif, categoryId);
    }

    /**
     * Opens the text editor dialog, starting empty in white; its text is then added on top of the
     * GIF in photoEditor.
     */
    public void openTextEditor(final FragmentActivity activity, final PhotoEditor photoEditor) {
        // newInstance already shows the dialog, and the listener is attached right after. The done
        // button can only be tapped once this method has returned, so no edit is missed.
        TextEditorDialogFragment textEditor = TextEditorDialogFragment.newInstance(activity, "", Color.WHITE);
        textEditor.setOnTextEditorListener(new TextEditorDialogFragment.OnTextEditorListener() {
            @Override
            public void onTextEdited(String inputText, int colorCode, String fontPath) {
                // The dialog passes a null font, so the typeface is null here; a non-null path
                // would be loaded from the app's assets.
                Typeface typeface = fontPath != null ? Typeface.createFromAsset(activity.getAssets(), fontPath) : null;
                photoEditor.addText(typeface, inputText, colorCode);
            }
        });
    }

    /**
     * searchOrCategory tells GifFullScreenActivity which model class the imageKey extra holds:
     * GifKeys.category for AudioTableModel, anything else for AudioDetailsModel.
     */
    private void startActivity(Activity activity, Parcelable gif, String searchOrCategory) {
        Intent intent = new Intent(activity, GifFullScreenActivity.class);
        // Both model types are passed here as Parcelable, which the extra requires.
        intent.putExtra(GifKeys.imageKey, gif);
        intent.putExtra(GifKeys.searchOrCategory, searchOrCategory);
        activity.startActivity(intent);
    }

    /**
     * The fragment goes into gif_full_screen_container, which the list fragments' layouts hold
     * over their list.
     */
    private void showFragment(FragmentManager fragmentManager, Parcelable gif, String categoryId) {
        Bundle args = new Bundle();
        args.putParcelable(GifKeys.imageKey, gif);
        // Unlike the activity route, no model-type tag is stored; only the parcel and the category
        // id are passed.
        args.putString(GifKeys.categoryId, categoryId);
        GifFullScreenFragment fragment = new GifFullScreenFragment();
        fragment.setArguments(args);
        // addToBackStack makes a back press pop this transaction, which removes the full-screen
        // fragment and restores what the container held.
        fragmentManager.beginTransaction()
                .replace(R.id.gif_full_screen_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
