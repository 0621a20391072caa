/*
 * Holds typed references to every view of the license screen layout, built either from a fresh
 * inflation or from an existing view. inflate always inflates R.layout.activity_license detached,
 * optionally attaches it, then hands the result to bind. bind resolves each required child by ID
 * and fails fast if any is absent, so a returned binding has every public field set. Callers read
 * the fields directly and use getRoot as the view to display.
 */
package com.galravik.kiosk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galravik.kiosk.R;

import org.slf4j.helpers.h_2;

public final class ActivityLicenseBinding {
    public final Button activateBtn;
    public final LinearLayout activateContainer;
    public final TextView companyName;
    public final Button continueBtn;
    public final Button deactivateBtn;
    public final TextView deviceInfo;
    public final TextView errorText;
    public final ProgressBar progressBar;
    public final EditText serialInput;
    public final Button skipBtn;
    public final LinearLayout statusContainer;
    public final TextView statusIcon;
    public final TextView statusMessage;
    public final TextView statusTitle;
    /**
     * The layout's top-level view, exposed only through getRoot and getRootLayout.
     */
    private final ScrollView rootView;

    /**
     * Private so that instances come only from bind, which checks every argument first.
     */
    private ActivityLicenseBinding(ScrollView rootView, Button activateBtn, LinearLayout activateContainer, TextView companyName, Button continueBtn, Button deactivateBtn, TextView deviceInfo, TextView errorText, ProgressBar progressBar, EditText serialInput, Button skipBtn, LinearLayout statusContainer, TextView statusIcon, TextView statusMessage, TextView statusTitle) {
        this.rootView = rootView;
        this.activateBtn = activateBtn;
        this.activateContainer = activateContainer;
        this.companyName = companyName;
        this.continueBtn = continueBtn;
        this.deactivateBtn = deactivateBtn;
        this.deviceInfo = deviceInfo;
        this.errorText = errorText;
        this.progressBar = progressBar;
        this.serialInput = serialInput;
        this.skipBtn = skipBtn;
        this.statusContainer = statusContainer;
        this.statusIcon = statusIcon;
        this.statusMessage = statusMessage;
        this.statusTitle = statusTitle;
    }

    /**
     * Looks up fourteen children of the given root in a fixed order, nesting each next lookup
     * under a null check on the previous one so that the first missing view stops the chain. The
     * id variable is updated before every lookup, so after a failure it still holds the ID that
     * came back null, and the exception names exactly that resource. Example: if companyName is
     * absent, id equals R.id.companyName when control falls out of the nest.
     */
    public static ActivityLicenseBinding bind(View view) {
        int id = R.id.activateBtn;
        Button button = (Button) h_2.r(view, R.id.activateBtn);
        if (button != null) {
            id = R.id.activateContainer;
            LinearLayout linearLayout = (LinearLayout) h_2.r(view, R.id.activateContainer);
            if (linearLayout != null) {
                id = R.id.companyName;
                TextView textView = (TextView) h_2.r(view, R.id.companyName);
                if (textView != null) {
                    id = R.id.continueBtn;
                    Button button2 = (Button) h_2.r(view, R.id.continueBtn);
                    if (button2 != null) {
                        id = R.id.deactivateBtn;
                        Button button3 = (Button) h_2.r(view, R.id.deactivateBtn);
                        if (button3 != null) {
                            id = R.id.deviceInfo;
                            TextView textView2 = (TextView) h_2.r(view, R.id.deviceInfo);
                            if (textView2 != null) {
                                id = R.id.errorText;
                                TextView textView3 = (TextView) h_2.r(view, R.id.errorText);
                                if (textView3 != null) {
                                    id = R.id.progressBar;
                                    ProgressBar progressBar = (ProgressBar) h_2.r(view, R.id.progressBar);
                                    if (progressBar != null) {
                                        id = R.id.serialInput;
                                        EditText editText = (EditText) h_2.r(view, R.id.serialInput);
                                        if (editText != null) {
                                            id = R.id.skipBtn;
                                            Button button4 = (Button) h_2.r(view, R.id.skipBtn);
                                            if (button4 != null) {
                                                id = R.id.statusContainer;
                                                LinearLayout linearLayout2 = (LinearLayout) h_2.r(view, R.id.statusContainer);
                                                if (linearLayout2 != null) {
                                                    id = R.id.statusIcon;
                                                    TextView textView4 = (TextView) h_2.r(view, R.id.statusIcon);
                                                    if (textView4 != null) {
                                                        id = R.id.statusMessage;
                                                        TextView textView5 = (TextView) h_2.r(view, R.id.statusMessage);
                                                        if (textView5 != null) {
                                                            id = R.id.statusTitle;
                                                            TextView textView6 = (TextView) h_2.r(view, R.id.statusTitle);
                                                            if (textView6 != null) {
                                                                // The root itself is cast to ScrollView, so the
                                                                // layout's top-level element must be one; any other
                                                                // root type throws ClassCastException here even
                                                                // though all children were found.
                                                                return new ActivityLicenseBinding((ScrollView) view, button, linearLayout, textView, button2, button3, textView2, textView3, progressBar, editText, button4, linearLayout2, textView4, textView5, textView6);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the numeric ID into
        // its resource name for the message, and the failure surfaces as an unchecked
        // NullPointerException.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ActivityLicenseBinding inflate(LayoutInflater layoutInflater) {
        // Inflates without a parent, so layout parameters from the XML root are not applied
        // against any container.
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static ActivityLicenseBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is always false here, so the inflater returns the layout's own root rather
        // than the parent, and that root is the view bind needs.
        View inflate = layoutInflater.inflate(R.layout.activity_license, viewGroup, false);
        // When z is true the view is added to viewGroup by hand, which requires viewGroup to be
        // non-null.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ScrollView getRootLayout() {
        return this.rootView;
    }
}
