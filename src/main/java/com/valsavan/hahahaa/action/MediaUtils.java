/*
 * Media helpers for the upload flow. They read an audio file's duration with
 * MediaMetadataRetriever, format it as [h:]m:ss and compare it with a minute limit. They resolve
 * document, content and file Uris to filesystem paths through the MediaStore _data column, and
 * they build storage keys. They also send autocomplete, artist-and-movie and upload requests
 * through a new ApiRequester, using the auth token from the activity's preferences and passing the
 * given callback and view along.
 */
package com.valsavan.hahahaa.action;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;

import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.io.File;

public class MediaUtils {


    public static boolean isShorterThanMinutes(File file, int minute) {
        // The duration is read outside the try, so a file the retriever cannot read or measure
        // throws from here instead of returning false.
        String duration = getDurationString(file);
        // Splitting on ':' gives two parts below an hour and three parts at an hour or more. For
        // example, 3,725,000 ms formats as "1:2:05", which splits into three parts.
        String[] value = duration.split(":");
        try {
            // An hour or more returns false, as do minutes that reach the argument. For example,
            // "15:00" with 15 gives false, and "14:59" gives true.
            if (value.length > 2)
                return false;
            else {
                int min = Integer.parseInt(value[0]);
                if (min >= minute)
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Formats milliseconds as [h:]m:ss
    private static String formatDuration(long duration) {

        // Example: 754,000 ms gives 0 hours, (754000 % 3600000) / 60000 = 12 minutes and (754000 %
        // 60000) / 1000 = 34 seconds, formatted as "12:34".
        int hours = (int) (duration / 3600000L);
        // The int cast applies before the division, which fits because the remainder is always
        // below 3,600,000.
        int minutes = (int) (duration % 3600000L) / 60000;
        int seconds = (int) ((duration % 60000L) / 1000L);

        String out;
        // Hours appear only when non-zero, so a duration under an hour has exactly one colon.
        out = hours > 0 ? hours + ":" : "";
        out = out + minutes + ":";
        // Seconds are padded to two digits but minutes are not; 65,000 ms gives "1:05" and 605,000
        // ms gives "10:05".
        out = out + (seconds < 10 ? "0" + seconds : seconds + "");
        return out;
    }

    /**
     * Example: language "Hindi" and fileName "a.mp3" give "prod/hindi/audio/a.mp3". A null
     * language throws NullPointerException.
     */
    public static String buildAudioKey(String language, String fileName) {
        return "prod/" + language.toLowerCase() + File.separator + "audio" + File.separator + fileName;
    }

    public static void fetchArtistMovieList(Activity activity, String type, String fileType,
                                            String language, UploadActivity.SuggestionCallback suggestionCallback,
                                            AutoCompleteTextView textView) {
        try {
            // A new ApiRequester is built per call, and the auth token is read from shared
            // preferences each time.
            new ApiRequester(activity).fetchAutoCompleteSuggestions(PrefsUtils.getAuthToken(PrefsUtils.getPreferences(activity)),
                    AppConstants.artistMovieListPath, type, fileType, language, suggestionCallback,
                    textView);
        } catch (Exception e) {
            // The catch rethrows as is, so any exception reaches the caller unchanged; the same
            // holds in the other request helpers here.
            throw e;
        }
    }

    public static void fetchAutoComplete(Activity activity, String type,
                                         String searchText, String fileType,
                                         String language, UploadActivity.SuggestionCallback suggestionCallback,
                                         AutoCompleteTextView textView) {

        try {
            new ApiRequester(activity).fetchFileAutoComplete(PrefsUtils.getAuthToken(PrefsUtils.getPreferences(activity)),
                    AppConstants.autocompletePath, type, searchText, fileType, language, suggestionCallback,
                    textView);
        } catch (Exception e) {
            throw e;
        }
    }

    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                // _data column. The finally block still closes the cursor on that path.
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static String getDurationString(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        // extractMetadata gives the duration in milliseconds as a string. A null result makes
        // parseLong throw NumberFormatException.
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        return formatDuration(duration);
    }

    /**
     * These three checks compare the Uri authority with fixed provider authorities, and
     * getFilePath uses them to choose how to decode a document id.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns one more than the stored upload count, e.g. a count of 4 gives "5". The stored count
     * itself is not changed here.
     */
    public static String getNextIndex(Context context) {
        return String.valueOf(PrefsUtils.getUploadCount(PrefsUtils.getPreferences(context)) + 1);
    }

    public static String getFilePath(final Context context, final Uri uri) {
        // Document Uris exist only from KitKat on. Earlier versions and non-document Uris go to
        // the scheme checks instead.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        Uri contentUri;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // External storage ids take the form "primary:Music/a.mp3". Only the primary
                // volume is resolved, to the external storage directory plus "/Music/a.mp3"; other
                // volumes fall through to null.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    // An id without ':' has no split[1], and reading it throws
                    // ArrayIndexOutOfBoundsException.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Recent Downloads providers give "raw:<path>" ids, which hold the path itself, or
                // "msf:<row id>" ids of MediaStore files; older ones give numeric download ids.
                if (id.startsWith("raw:"))
                    return id.substring(4);
                if (id.startsWith("msf:"))
                    return getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?",
                            new String[]{id.substring(4)});
                // Any id that has neither prefix must be numeric; otherwise Long.valueOf throws
                // NumberFormatException.
                contentUri = ContentUris.withAppendedId(Uri.parse(
                        "content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                // Media ids take the form "audio:42". The prefix selects the MediaStore table, and
                // the number becomes the _id selection argument.
                switch (type) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        // An unknown prefix leaves contentUri null, and it is still passed to
                        // getDataColumn.
                        contentUri = null;
                        break;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content Uris are resolved by reading their _data column directly.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File Uris already hold the filesystem path.
            return uri.getPath();
        }
        // Reached for any other scheme, for a non-primary external storage document, and for
        // document Uris from other providers.
        return null;
    }

    public static void sendUploadForm(Activity activity, String userType,
                                      String fileId, String fileName, String title,
                                      String filmName, String categoryId, String audioLength,
                                      String language, String heroName,

                                      String heroineName, String villanName, String comedianName,
                                      String comboActorName, String year, String userId,
                                      UploadActivity.UploadCallback uploadCallback) {

        try {
            // All form values are passed through unchanged, after the auth token and
            // AppConstants.uploadAudioPath.
            new ApiRequester(activity).uploadAudio(
                    PrefsUtils.getAuthToken(PrefsUtils.getPreferences(activity)),
                    AppConstants.uploadAudioPath, userType, fileId,
                    fileName, title, filmName, categoryId, audioLength, language,
                    heroName, heroineName, villanName, comedianName, comboActorName,
                    year, userId, uploadCallback);
        } catch (Exception e) {
            throw e;
        }
    }

}
