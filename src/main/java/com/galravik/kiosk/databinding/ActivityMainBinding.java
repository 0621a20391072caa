/*
 * Binds the main screen layout, which holds a WebView with its container, a media container, a
 * progress bar and back/forward navigation buttons, into one object with a field per view.
 * Construction goes through inflate or bind, and bind checks every required child before the
 * private constructor runs, so no field of a returned instance is null.
 */
package com.galravik.kiosk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galravik.kiosk.R;

import org.slf4j.helpers.h_2;

public final class ActivityMainBinding {
    public final ImageButton btnNavBack;
    public final ImageButton btnNavForward;
    public final FrameLayout mediaContainer;
    public final LinearLayout navButtonsContainer;
    public final ProgressBar progressBar;
    private final FrameLayout rootView;
    public final WebView webView;
    public final FrameLayout webViewContainer;

    private ActivityMainBinding(FrameLayout rootView, ImageButton btnNavBack, ImageButton btnNavForward, FrameLayout mediaContainer, LinearLayout navButtonsContainer, ProgressBar progressBar, WebView webView, FrameLayout webViewContainer) {
        this.rootView = rootView;
        this.btnNavBack = btnNavBack;
        this.btnNavForward = btnNavForward;
        this.mediaContainer = mediaContainer;
        this.navButtonsContainer = navButtonsContainer;
        this.progressBar = progressBar;
        this.webView = webView;
        this.webViewContainer = webViewContainer;
    }

    /**
     * Resolves the seven children in alphabetical ID order and sets id before each lookup, so the
     * thrown message names the first one missing. For example, a layout without webView fails with
     * id equal to R.id.webView even if webViewContainer is present.
     */
    public static ActivityMainBinding bind(View view) {
        int id = R.id.btnNavBack;
        ImageButton imageButton = (ImageButton) h_2.r(view, R.id.btnNavBack);
        if (imageButton != null) {
            id = R.id.btnNavForward;
            ImageButton imageButton2 = (ImageButton) h_2.r(view, R.id.btnNavForward);
            if (imageButton2 != null) {
                id = R.id.mediaContainer;
                FrameLayout frameLayout = (FrameLayout) h_2.r(view, R.id.mediaContainer);
                if (frameLayout != null) {
                    id = R.id.navButtonsContainer;
                    LinearLayout linearLayout = (LinearLayout) h_2.r(view, R.id.navButtonsContainer);
                    if (linearLayout != null) {
                        id = R.id.progressBar;
                        ProgressBar progressBar = (ProgressBar) h_2.r(view, R.id.progressBar);
                        if (progressBar != null) {
                            id = R.id.webView;
                            WebView webView = (WebView) h_2.r(view, R.id.webView);
                            if (webView != null) {
                                id = R.id.webViewContainer;
                                FrameLayout frameLayout2 = (FrameLayout) h_2.r(view, R.id.webViewContainer);
                                if (frameLayout2 != null) {
                                    // The root must be a FrameLayout, and this cast is the only
                                    // check on it.
                                    return new ActivityMainBinding((FrameLayout) view, imageButton, imageButton2, frameLayout, linearLayout, progressBar, webView, frameLayout2);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed check falls through to here, and the message carries the resource name of
        // id as last assigned.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflated detached and attached manually below, so the returned view is always the layout
        // root, never viewGroup.
        View inflate = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        // A true z with a null viewGroup fails on addView; the one-argument inflate avoids this by
        // passing false.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Same object as getRoot, but typed as FrameLayout for callers that need layout-specific
     * methods.
     */
    public FrameLayout getRootLayout() {
        return this.rootView;
    }
}
