/*
 * Collects static helpers plus one piece of shared state, progressDialog, the single progress
 * dialog the app shows at a time. showProgressDialog always dismisses the previous dialog first,
 * so calls from different screens replace each other rather than stacking, and
 * dismissProgressDialog clears the field afterwards. The date helpers rely on yyyy-MM-dd strings
 * comparing in the same order as the dates they stand for. The logo dialogs share logoDialog to
 * build and showFitted to show, and both share helpers go through shareCachedFile.
 */
package com.valsavan.hahahaa.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.api.S3Client;
import com.valsavan.hahahaa.customui.WhatsAppDetectService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers of the screens: network state, the progress dialog, dates, the S3 client,
 * permissions, keyboard, sharing and small dialogs.
 */
public class DialogUtils {

    /**
     * Package the shareGifToWhatsapp intent is limited to; when it isn't installed the share ends
     * with a toast.
     */
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    /** Request code of the storage permission request. */
    private static final int STORAGE_PERMISSION_REQUEST = 111;
    /** Dialog types of showAlertDialog. */
    private static final int OVERLAY_DIALOG = 2;
    /**
     * Any other type value makes OK only close the dialog, since no intent is built.
     */
    private static final int ACCESSIBILITY_DIALOG = 3;

    /** Lifetime of a presigned media link. */
    private static final long LINK_LIFETIME_MILLIS = 2 * 60 * 1000;
    /**
     * All opaque: the top byte 0xFF is full alpha in Android's ARGB ints.
     */
    private static final int[] PLACEHOLDER_COLORS = {
            0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC};
    private static final Random random = new Random();

    /**
     * Static, so any screen can close a dialog another screen opened.
     */
    private static ProgressDialog progressDialog;

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline rather than failing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network also reads as offline, and a network still
        // connecting gives false too.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the one progress dialog of the app, closing an earlier one first; only
     * dismissProgressDialog closes it. A null title shows none.
     */
    public static void showProgressDialog(Context context, String message, String title) {
        // Closing first keeps at most one dialog showing, even when screens call this back to
        // back.
        dismissProgressDialog();
        // A finishing activity can't show a new window, so nothing is shown; progressDialog is
        // already null from the dismiss above.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its window has already gone with its activity
            }
            // Cleared even when dismissing threw, so the next show starts fresh.
            progressDialog = null;
        }
    }

    /**
     * Today as yyyy-MM-dd, the form of the configuration's current_version and of the stored
     * sync and sticky dates; such dates compare as strings.
     */
    public static String currentDateDashed() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits ASCII whatever the device locale, so the result compares correctly with stored
        // dates.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Day of the month, 1 to 31. */
    public static int currentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Month, 1 to 12. */
    public static int currentMonth() {
        // Calendar.MONTH counts from 0, so March is 2 and comes back as 3.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * True when today is a later day than the stored configuration version (a yyyy-MM-dd date),
     * so the splash fetches the configuration again.
     */
    public static boolean isNewerVersion(Context context, String liveVersion, String today) {
        // A null stored version always counts as newer. Otherwise year, month and day have fixed
        // width and run from largest to smallest, so character order equals date order, and an
        // equal date is not newer.
        return liveVersion == null || today.compareTo(liveVersion) > 0;
    }

    /**
     * The sticky permission prompt shows at most once a day: true when it was never shown, was
     * reset to "", or was last shown before today.
     */
    public static boolean shouldShowSticky(String lastStickyDate) {
        // TextUtils.isEmpty covers both null and the "" reset; any other value is compared as a
        // date, so the prompt shows again only from the next day.
        return TextUtils.isEmpty(lastStickyDate) || currentDateDashed().compareTo(lastStickyDate) > 0;
    }

    /** Expiry of a presigned link: two minutes from now. */
    public static Date dateTwoMinutesAhead(Context context) {
        // LINK_LIFETIME_MILLIS is 2 × 60 × 1000 = 120000 ms, counted from the device clock.
        return new Date(System.currentTimeMillis() + LINK_LIFETIME_MILLIS);
    }

    /** The S3 client with the app's AWS_* credentials. */
    public static S3Client createAwsStorageClient(Context context) {
        // The credentials are read from string resources on each call and handed to
        // S3Client.getInstance.
        return S3Client.getInstance(context, context.getString(R.string.AWS_ACCESS_TOKEN),
                context.getString(R.string.AWS_SECRET_KEY));
    }

    public static boolean isMarshmallowOrLater() {
        // Runtime permissions and Settings.canDrawOverlays both start at API 23, M.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity) {
        // The answer arrives in the activity's onRequestPermissionsResult with request code 111.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                STORAGE_PERMISSION_REQUEST);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Needs the window token of an attached view; flag 0 hides the keyboard however it was
            // opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void toggleKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Shows the keyboard if hidden; otherwise hides it with HIDE_IMPLICIT_ONLY, which
            // hides only a keyboard that wasn't opened explicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * "tamil nadu" gives "Tamil Nadu"; null gives "".
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return "";
        }
        // Each character's case depends on the one before: after whitespace it is upper-cased,
        // otherwise lower-cased, so "hELLO wORLD" gives "Hello World" and "o'neil" gives "O'neil";
        // an empty string gives "".
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static boolean isValidEmail(String email) {
        // Null is invalid; otherwise the platform's EMAIL_ADDRESS pattern must match the whole
        // string, so surrounding spaces fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Whether WhatsAppDetectService is among the enabled accessibility services.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        ComponentName service = new ComponentName(context, WhatsAppDetectService.class);
        // The setting is one string of component names joined by ':'; it may be null, which counts
        // as not enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            // Comparing ComponentName objects rather than strings accepts both the short and the
            // full class name form; an entry that doesn't parse gives null and never matches.
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sticky icon can show: WhatsApp detection is on and, from Marshmallow, the app may draw
     * over other apps.
     */
    public static boolean canShowSticky(Context context) {
        // Before Marshmallow no overlay check is made, since drawing over other apps needs no
        // runtime grant there.
        return isAccessibilityServiceEnabled(context)
                && (!isMarshmallowOrLater() || Settings.canDrawOverlays(context));
    }

    /**
     * Asks for a permission the sticky icon needs. OK opens the accessibility settings
     * (ACCESSIBILITY_DIALOG) or the overlay permission screen (OVERLAY_DIALOG); Cancel turns the
     * sticky switch off.
     */
    public static Dialog showAlertDialog(final Activity activity, final SharedPreferences prefs, String message, final int type) {
        // The layout must hold tv_ok, tv_cancel, tv_msg and appLogoImageView; findViewById returns
        // null for a missing one and the setup fails with it.
        final Dialog dialog = logoDialog(activity, R.layout.custom_alert_with_cancel, message);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first leaves no dialog behind when the user comes back from settings.
                dialog.dismiss();
                Intent intent = null;
                if (type == ACCESSIBILITY_DIALOG) {
                    intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                } else if (type == OVERLAY_DIALOG) {
                    // The package: URI opens the overlay screen for this app alone.
                    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                }
                if (intent != null) {
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PrefsUtils.setStickyEnabled(prefs, false);
            }
        });
        showFitted(dialog);
        return dialog;
    }

    /** The message with the app logo; OK closes it. */
    public static void showMessageDialog(String message, Activity activity) {
        final Dialog dialog = logoDialog(activity, R.layout.custom_alert_layout, message);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        showFitted(dialog);
    }

    /** A dialog of the given layout showing the message under the wobbling app logo. */
    private static Dialog logoDialog(Activity activity, int layout, String message) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
        // requestWindowFeature has to come before setContentView, so the title bar is removed
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(R.id.tv_msg)).setText(message);
        // The wobble starts while building, so it is already running when the dialog appears.
        dialog.findViewById(R.id.appLogoImageView).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.wobble));
        return dialog;
    }

    private static void showFitted(Dialog dialog) {
        // Touching outside doesn't close it; the back key still cancels it, as a Dialog is
        // cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width fills the screen and height wraps the content; the transparent background leaves
        // only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /** A long snackbar whose action opens the system settings. */
    public static void showNoInternetSnackbar(final Activity activity, View view) {
        // view anchors the snackbar; the activity is needed to start the settings screen from its
        // action.
        Snackbar.make(view, activity.getString(R.string.no_internet), Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                })
                .show();
    }

    /**
     * Marks that a configuration has been stored, which isRegistered then reports.
     */
    public static void markRegistered(SharedPreferences prefs) {
        // apply writes in the background, so the flag is visible in memory at once but may reach
        // disk later.
        prefs.edit().putBoolean(PrefsUtils.registeredKey, true).apply();
    }

    /** A placeholder colour, picked at random from a few soft colours. */
    public static int randomColor() {
        // nextInt(6) gives 0 to 5, each of the six colours with equal chance.
        return PLACEHOLDER_COLORS[random.nextInt(PLACEHOLDER_COLORS.length)];
    }

    public static boolean fileExistsInExternalDir(Context context, String fileName) {
        // Looks in the app's external files folder, the same folder shareCachedFile reads from.
        return new File(context.getExternalFilesDir(null), fileName).exists();
    }

    public static void shareGifToWhatsapp(Context context, String fileName) {
        shareCachedFile(context, fileName, "image/gif", WHATSAPP_PACKAGE);
    }

    public static void shareGifFile(Context context, String fileName) {
        shareCachedFile(context, fileName, "image/gif", null);
    }

    /**
     * Sends a file of the app's external files folder with ACTION_SEND: to the given package, or
     * through the chooser when packageName is null. A missing file or app gets a toast.
     */
    public static void shareCachedFile(Context context, String fileName, String mimeType, String packageName) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        // Checking first gives a toast instead of sending a link to a file that isn't there.
        if (!file.exists()) {
            Toast.makeText(context, R.string.ubale_to_share, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            // The chooser wraps the send intent, so the NEW_TASK flag below goes on the chooser
            // itself.
            intent = Intent.createChooser(intent, context.getString(R.string.share));
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that isn't an Activity needs NEW_TASK, or the
            // platform refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.ubale_to_share, Toast.LENGTH_SHORT).show();
        }
    }
}
