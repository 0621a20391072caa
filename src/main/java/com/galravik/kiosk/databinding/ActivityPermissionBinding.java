/*
 * Collects the permission screen's views into one typed holder: a hint text, eight buttons, a
 * device-admin section and six status images named after six of the buttons. bind validates all
 * sixteen children before anything is built, and both inflate overloads route through bind, so
 * every public field of an instance refers to a view found under the root. The root ScrollView is
 * kept private and reached through getRoot or getRootLayout.
 */
package com.galravik.kiosk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galravik.kiosk.R;

import org.slf4j.helpers.h_2;

public final class ActivityPermissionBinding {
    public final TextView adbHint;
    public final Button btnBattery;
    public final Button btnContinue;
    public final Button btnDeviceAdmin;
    public final Button btnOverlay;
    public final Button btnRuntime;
    public final Button btnScreenCapture;
    public final Button btnSkip;
    public final Button btnWriteSettings;
    public final LinearLayout deviceAdminSection;
    /**
     * One status image per permission button; btnContinue and btnSkip have none.
     */
    public final ImageView statusBattery;
    public final ImageView statusDeviceAdmin;
    public final ImageView statusOverlay;
    public final ImageView statusRuntime;
    public final ImageView statusScreenCapture;
    public final ImageView statusWriteSettings;
    /**
     * Top-level ScrollView of the layout; bind casts the passed view to this type.
     */
    private final ScrollView rootView;

    /**
     * Argument order must match the call in bind exactly, since many parameters share a type and a
     * swap would still compile.
     */
    private ActivityPermissionBinding(ScrollView rootView, TextView adbHint, Button btnBattery, Button btnContinue, Button btnDeviceAdmin, Button btnOverlay, Button btnRuntime, Button btnScreenCapture, Button btnSkip, Button btnWriteSettings, LinearLayout deviceAdminSection, ImageView statusBattery, ImageView statusDeviceAdmin, ImageView statusOverlay, ImageView statusRuntime, ImageView statusScreenCapture, ImageView statusWriteSettings) {
        this.rootView = rootView;
        this.adbHint = adbHint;
        this.btnBattery = btnBattery;
        this.btnContinue = btnContinue;
        this.btnDeviceAdmin = btnDeviceAdmin;
        this.btnOverlay = btnOverlay;
        this.btnRuntime = btnRuntime;
        this.btnScreenCapture = btnScreenCapture;
        this.btnSkip = btnSkip;
        this.btnWriteSettings = btnWriteSettings;
        this.deviceAdminSection = deviceAdminSection;
        this.statusBattery = statusBattery;
        this.statusDeviceAdmin = statusDeviceAdmin;
        this.statusOverlay = statusOverlay;
        this.statusRuntime = statusRuntime;
        this.statusScreenCapture = statusScreenCapture;
        this.statusWriteSettings = statusWriteSettings;
    }

    /**
     * Walks the sixteen IDs alphabetically, each lookup guarded by the null check on the one
     * before, and records the current ID in id before looking it up. On the first null the nest
     * unwinds to the throw below with id still holding that ID. For example, if btnRuntime is
     * missing, lookups for adbHint through btnOverlay succeed, id becomes R.id.btnRuntime, its
     * lookup is null, and none of the later ten IDs is tried.
     */
    public static ActivityPermissionBinding bind(View view) {
        int id = R.id.adbHint;
        TextView textView = (TextView) h_2.r(view, R.id.adbHint);
        if (textView != null) {
            id = R.id.btnBattery;
            Button button = (Button) h_2.r(view, R.id.btnBattery);
            if (button != null) {
                id = R.id.btnContinue;
                Button button2 = (Button) h_2.r(view, R.id.btnContinue);
                if (button2 != null) {
                    id = R.id.btnDeviceAdmin;
                    Button button3 = (Button) h_2.r(view, R.id.btnDeviceAdmin);
                    if (button3 != null) {
                        id = R.id.btnOverlay;
                        Button button4 = (Button) h_2.r(view, R.id.btnOverlay);
                        if (button4 != null) {
                            id = R.id.btnRuntime;
                            Button button5 = (Button) h_2.r(view, R.id.btnRuntime);
                            if (button5 != null) {
                                id = R.id.btnScreenCapture;
                                Button button6 = (Button) h_2.r(view, R.id.btnScreenCapture);
                                if (button6 != null) {
                                    id = R.id.btnSkip;
                                    Button button7 = (Button) h_2.r(view, R.id.btnSkip);
                                    if (button7 != null) {
                                        id = R.id.btnWriteSettings;
                                        Button button8 = (Button) h_2.r(view, R.id.btnWriteSettings);
                                        if (button8 != null) {
                                            id = R.id.deviceAdminSection;
                                            LinearLayout linearLayout = (LinearLayout) h_2.r(view, R.id.deviceAdminSection);
                                            if (linearLayout != null) {
                                                id = R.id.statusBattery;
                                                ImageView imageView = (ImageView) h_2.r(view, R.id.statusBattery);
                                                if (imageView != null) {
                                                    id = R.id.statusDeviceAdmin;
                                                    ImageView imageView2 = (ImageView) h_2.r(view, R.id.statusDeviceAdmin);
                                                    if (imageView2 != null) {
                                                        id = R.id.statusOverlay;
                                                        ImageView imageView3 = (ImageView) h_2.r(view, R.id.statusOverlay);
                                                        if (imageView3 != null) {
                                                            id = R.id.statusRuntime;
                                                            ImageView imageView4 = (ImageView) h_2.r(view, R.id.statusRuntime);
                                                            if (imageView4 != null) {
                                                                id = R.id.statusScreenCapture;
                                                                ImageView imageView5 = (ImageView) h_2.r(view, R.id.statusScreenCapture);
                                                                if (imageView5 != null) {
                                                                    id = R.id.statusWriteSettings;
                                                                    ImageView imageView6 = (ImageView) h_2.r(view, R.id.statusWriteSettings);
                                                                    if (imageView6 != null) {
                                                                        // Values are passed positionally in the same
                                                                        // alphabetical order as the lookups. The root view
                                                                        // is cast to ScrollView, which throws
                                                                        // ClassCastException if the layout's top element is
                                                                        // another type.
                                                                        return new ActivityPermissionBinding((ScrollView) view, textView, button, button2, button3, button4, button5, button6, button7, button8, linearLayout, imageView, imageView2, imageView3, imageView4, imageView5, imageView6);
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
            }
        }
        // Only one missing ID is reported per call, so a layout lacking several views shows them
        // one at a time as each is added back.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ActivityPermissionBinding inflate(LayoutInflater layoutInflater) {
        // Equivalent to inflating with no parent and no attachment; the caller places the returned
        // root itself.
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        // Returns the same ScrollView as getRootLayout, widened to View.
        return getRootLayout();
    }

    public static ActivityPermissionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Always inflated with attachToRoot false so that bind receives the layout's own root,
        // while passing viewGroup still lets the inflater use it for layout parameters.
        View inflate = layoutInflater.inflate(R.layout.activity_permission, viewGroup, false);
        // Attachment happens here instead, and needs a non-null viewGroup whenever z is true.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ScrollView getRootLayout() {
        return this.rootView;
    }
}
