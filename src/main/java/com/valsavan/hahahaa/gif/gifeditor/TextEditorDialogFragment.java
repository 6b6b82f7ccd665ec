/*
 * Shows a full-screen dialog whose input starts with the text and colour given to newInstance,
 * read back from the fragment arguments once its view exists. On done it hides the keyboard,
 * closes itself and reports any non-empty text with that colour to the listener. newInstance shows
 * the dialog as soon as it creates it, so callers attach the listener right afterwards. After
 * recreation the arguments are restored but the listener is not.
 */
package com.valsavan.hahahaa.gif.gifeditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valsavan.hahahaa.R;

/**
 * Full-screen dialog for typing a text to place on a GIF: an input field in the text's colour and
 * a done button. Done hands a non-empty text to the listener.
 */
public class TextEditorDialogFragment extends DialogFragment {

    /**
     * Tag of the show transaction, by which the fragment manager can find the dialog again.
     */
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";

    private EditText inputField;
    /**
     * Copied from the arguments in onViewCreated and reported unchanged; the dialog offers no way
     * to change it.
     */
    private int colorCode;
    /**
     * Null after recreation, because only the arguments are restored; done then reports nothing.
     */
    private OnTextEditorListener listener;

    /**
     * Creates the dialog on inputText in colorCode and shows it over activity.
     */
    public static TextEditorDialogFragment newInstance(FragmentActivity activity, String inputText, int colorCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        // show commits asynchronously, so the dialog's views do not exist yet when this returns.
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(OnTextEditorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A full-screen, transparent window lets the layout draw its own backdrop, and the
            // keyboard opens together with the dialog.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_text_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputField = view.findViewById(R.id.add_text_edit_text);
        View doneButton = view.findViewById(R.id.add_text_done_tv);

        Bundle args = getArguments();
        String inputText = args != null ? args.getString(EXTRA_INPUT_TEXT) : null;
        // Falls back to white when there are no arguments or no colour entry.
        colorCode = args != null ? args.getInt(EXTRA_COLOR_CODE, Color.WHITE) : Color.WHITE;
        inputField.setText(inputText);
        inputField.setTextColor(colorCode);
        // A null text leaves the field empty; otherwise the cursor goes to the end, so "Hi" puts
        // it at 2.
        if (inputText != null) {
            inputField.setSelection(inputText.length());
        }
        inputField.requestFocus();

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing, while the field still has a window
                // token.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                }
                dismiss();
                // inputField still holds its text after dismiss, so it can be read here.
                String text = inputField.getText().toString();
                // Empty input closes the dialog without calling the listener; text of only spaces
                // still counts as non-empty.
                if (!TextUtils.isEmpty(text) && listener != null) {
                    listener.onTextEdited(text, colorCode, null);
                }
            }
        });
    }

    public interface OnTextEditorListener {
        /**
         * fontPath is an asset path for the text's typeface, or null for the default one; this
         * dialog offers no font choice, so it passes null.
         */
        void onTextEdited(String inputText, int colorCode, String fontPath);
    }
}
