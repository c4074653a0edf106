/*
 * Holds text, data and an enabled flag for matching views. matches() calls
 * FragmentUtils.requireNullObject on the text and, if that returns, throws a NullPointerException.
 */
package app.bluetooth;

import android.view.View;

import app.fragment.FragmentUtils;

import view.ViewMatcher;

public final class ViewStateAdapter implements ViewMatcher {

    public Object text;
    public Object data;
    public boolean enabled;

    public ViewStateAdapter(String text) {
        super();
        this.text = "";
        this.data = new byte[0];
        this.enabled = true;
        // A null text becomes the empty string; the no-argument constructor leaves all fields at
        // their defaults.
        this.text = text == null ? "" : text;
    }

    @Override
    public boolean matches(View view) {
        FragmentUtils.requireNullObject(this.text);
        throw null;
    }

    public ViewStateAdapter() {
    }

}
