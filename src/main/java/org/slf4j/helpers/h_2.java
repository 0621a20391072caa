package org.slf4j.helpers;

import android.view.View;
import android.view.ViewGroup;

public final class h_2 {
    private h_2() {
    }

    /**
     * Finds the view with the given id among the children of rootView and their descendants, or
     * returns null when rootView holds none.
     */
    public static View r(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
