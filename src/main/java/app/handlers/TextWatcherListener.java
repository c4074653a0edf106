/*
 * Cleans a text field's contents after each edit, by kind: it strips a password placeholder, drops
 * reserved protocol characters, caps the UTF-8 size, or has the slider screen check its number.
 * Edits made here fire the watcher again, and the changing flag turns those nested calls into
 * no-ops.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import au.com.ralmefen.pfodAppBase.TextInputViewActivity;
import au.com.ralmefen.pfodAppBase.XSliderViewActivity;

import app.connection.PfodAppUtils;

/**
 * kind picks the target's type: 1 a password EditText showing the "*hidden*" placeholder, 2 the
 * drawing's InputDialog, 3 TextInputViewActivity, any other XSliderViewActivity.
 */
public final class TextWatcherListener implements TextWatcher {
    public static final String RESERVED = "{}`|~";

    public final int kind;
    public final Object target;
    public boolean changing = false;

    public TextWatcherListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (changing) {
            return;
        }
        // Set before any edit, so the nested afterTextChanged that setText or delete triggers
        // returns at once; the finally block clears it even if a cast or a check throws.
        changing = true;
        try {
            switch (kind) {
                case 1: {
                    // Typing into the placeholder starts a new password with what was typed.
                    String text = s.toString();
                    // The placeholder on its own is left as is. With typed characters around it,
                    // for example "*hidden*a", only "a" stays and the cursor moves to its end.
                    if (!"*hidden*".equals(text) && text.contains("*hidden*")) {
                        EditText edit = (EditText) target;
                        edit.setText(text.replace("*hidden*", ""));
                        edit.setSelection(edit.getText().length());
                    }
                    break;
                }
                case 2:
                    removeReserved(s);
                    break;
                case 3: {
                    TextInputViewActivity activity = (TextInputViewActivity) target;
                    removeReserved(s);
                    // The text is cut to maxLength bytes of UTF-8.
                    while (s.length() > 0 && PfodAppUtils.getUtf8Bytes(s.toString()).length > activity.maxLength) {
                        // One character goes per pass until the size fits: with maxLength 4,
                        // "abcé" is 5 bytes, so "é" goes and "abc" (3 bytes) stays.
                        s.delete(s.length() - 1, s.length());
                    }
                    break;
                }
                default: {
                    XSliderViewActivity activity = (XSliderViewActivity) target;
                    XSliderViewActivity.checkInput(activity, s.toString().trim());
                    break;
                }
            }
        } finally {
            changing = false;
        }
    }

    /**
     * The protocol's own separators can't be sent inside a text.
     */
    private static void removeReserved(Editable s) {
        // Walks from the end, so deleting a character never shifts the ones still to be checked;
        // "a{b}" becomes "ab".
        for (int i = s.length() - 1; i >= 0; i--) {
            if (RESERVED.indexOf(s.charAt(i)) >= 0) {
                s.delete(i, i + 1);
            }
        }
    }
}
