/*
 * Manages an image view's drawable and tint. loadAttributes applies the drawable and tint from XML
 * attributes, and the setters store a tint list or mode in a TintSpec before calling applyTint to
 * reapply it to the current drawable. The same fields hold different objects depending on the
 * constructor: the TextView constructor stores a TextView, a ViewGroup and a MenuState, and routes
 * clicks through ClickDispatcher kind 4.
 */
package app.handlers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout$BaseBehavior;

import app.connection.StateCallbacks;
import app.fragment.FragmentUtils;
import app.menu.MenuState;
import styleables.Styleables;
import behaviors.FlingCallback;
import imagesupport.ImageTint;
import viewsupport.TagMap;

public final class ImageViewTintHelper implements FlingCallback {
    /**
     * Typed as View, but every tint method casts it to ImageView, so they need the ImageView
     * constructor.
     */
    public final View imageView;
    public Object imageTint;
    public Object behavior;
    public ViewGroup tintHolder;
    /**
     * Starts at 0; ClickDispatcher kind 4 passes it to StateCallbacks.onAck.
     */
    public int state = 0;

    public ImageViewTintHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageViewTintHelper(TextView imageView, TextView contentDescription, ViewGroup parent, MenuState menu, StateCallbacks callback) {
        this.imageView = imageView;
        this.tintHolder = parent;
        this.imageTint = contentDescription;
        imageView.setOnClickListener(new ClickDispatcher(this, 4, callback));
        this.behavior = menu;
    }

    public final void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        ImageView imageView = (ImageView) this.imageView;
        Context context = imageView.getContext();
        int[] viewAttrs = Styleables.imageViewAttrs;
        // The styled attribute wrapper obtained here must be released with M(), which the finally
        // block below guarantees.
        Object tmp = androidx.activity.result.d_2.H(context, attrs, viewAttrs, defStyleAttr);
        androidx.activity.result.d_2 attributes = (androidx.activity.result.d_2) tmp;
        TypedArray typedArray = (TypedArray) attributes.b;

        TagMap.saveAttributeData(imageView, context, viewAttrs, attrs, typedArray, defStyleAttr);

        try {
            Drawable imageDrawable = imageView.getDrawable();
            int imageResourceId;
            if (imageDrawable == null) {
                // Index 1 is read only when the view has no drawable yet, with -1 as the sentinel
                // for no resource.
                imageResourceId = attributes.x(1, -1);
                if (imageResourceId != -1) {
                    imageDrawable = androidx.activity.j_2.l0(imageView.getContext(), imageResourceId);
                    if (imageDrawable != null) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                }
            }

            if (imageDrawable != null) {
                // Runs on whichever drawable the view ended up with, either the existing one or
                // the one just loaded.
                DrawableFixes.fixDrawable(imageDrawable);
            }

            // Index 2 supplies a tint list and index 3 a tint mode, each applied only when
            // attributes.C for that index returns true.
            if (attributes.C(2)) {
                ImageTint.setTintList(imageView, attributes.n(2));
            }

            if (attributes.C(3)) {
                // The mode read from index 3 defaults to -1, and null is passed as the fallback
                // mode to parseTintMode.
                PorterDuff.Mode tintMode = DrawableFixes.parseTintMode(attributes.v(3, -1), null);
                ImageTint.setTintMode(imageView, tintMode);
            }
        } finally {
            // Runs even when loading or tinting throws, so the attribute wrapper is always
            // released.
            attributes.M();
        }
    }

    public final void setImageResource(int resId) {
        // A resource id of 0 clears the drawable; in both cases the tint is reapplied to the
        // result.
        if (resId != 0) {
            ImageView img = (ImageView) this.imageView;
            Drawable d = androidx.activity.j_2.l0(img.getContext(), resId);
            if (d != null) {
                DrawableFixes.fixDrawable(d);
            }

            img.setImageDrawable(d);
        } else {
            ((ImageView) imageView).setImageDrawable((Drawable) null);
        }

        this.applyTint();
    }

    public final void setImageTintList(ColorStateList tint) {
        // Created lazily and shared with setImageTintMode, so a list set earlier survives a later
        // mode change and the reverse.
        if (this.imageTint == null) {
            this.imageTint = new TintSpec(0);
        }

        TintSpec tintInfo = (TintSpec) this.imageTint;
        tintInfo.tintList = tint;
        tintInfo.hasTintList = true;
        this.applyTint();
    }

    public final void setImageTintMode(PorterDuff.Mode tintMode) {
        if (this.imageTint == null) {
            this.imageTint = new TintSpec(0);
        }

        TintSpec tintInfo = (TintSpec) this.imageTint;
        tintInfo.tintMode = tintMode;
        tintInfo.hasTintMode = true;
        this.applyTint();
    }

    /**
     * Chooses the tint to apply: first a tint read back from the view's own tint list or mode,
     * then the TintSpec from the setters, then the one held in tintHolder.
     */
    public final void applyTint() {
        ImageView img = (ImageView) this.imageView;
        Drawable d = img.getDrawable();
        if (d != null) {
            DrawableFixes.fixDrawable(d);
        }

        if (d != null) {
            TintSpec textTint3 = (TintSpec) (Object) this.tintHolder;
            // the view's own tint list and mode take precedence when either is set
            if (textTint3 != null) {
                TintSpec tintInfo;
                if ((TintSpec) this.behavior != null) {
                    tintInfo = (TintSpec) this.behavior;
                } else {
                    this.behavior = tintInfo = new TintSpec(0);
                }
                // Cleared on every call so a list or mode left over from an earlier call can't be
                // applied after the view's tint was removed.
                tintInfo.tintList = null;
                tintInfo.hasTintList = false;
                tintInfo.tintMode = null;
                tintInfo.hasTintMode = false;
                ColorStateList tintList = ImageTint.getTintList(img);
                if (tintList != null) {
                    tintInfo.hasTintList = true;
                    tintInfo.tintList = tintList;
                }
                PorterDuff.Mode tintMode = ImageTint.getTintMode(img);
                if (tintMode != null) {
                    tintInfo.hasTintMode = true;
                    tintInfo.tintMode = tintMode;
                }

                // If the view reports neither a list nor a mode, control falls through to the
                // setter tint or the tintHolder tint below.
                if (tintInfo.hasTintList || tintInfo.hasTintMode) {
                    DrawableFixes.applyTint(d, tintInfo, img.getDrawableState());
                    return; // no need to update once and then again below
                }
            }
            // A tint stored by the setters beats the tintHolder one; when neither exists, the
            // drawable is left untinted.
            if ((TintSpec) this.imageTint != null) {
                TintSpec tintInfo = (TintSpec) this.imageTint;
                DrawableFixes.applyTint(d, tintInfo, img.getDrawableState());
            } else if (textTint3 != null) {
                DrawableFixes.applyTint(d, textTint3, img.getDrawableState());
            }
        }
    }

    /// Every path ends in a NullPointerException
    @Override
    public final boolean onPreFling(View view) {
        AppBarLayout$BaseBehavior behavior2 = (AppBarLayout$BaseBehavior) this.behavior;
        FragmentUtils.requireNullGroup(this.tintHolder);
        int currentState = this.state;
        behavior2.getClass();
        if (currentState == 0) {
            throw null;
        }
        if (currentState < 0) {
            throw null;
        }
        throw null;
    }
}
