/*
 * Orders ApplicationInfo objects by their PackageManager label, lowercased so sorting ignores
 * case; passing any other type throws ClassCastException.
 */
package com.galravik.kiosk

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

class ApplicationLabelComparator(private val pm: PackageManager) : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues(pm.getApplicationLabel(o1 as ApplicationInfo).toString().lowercase(), pm.getApplicationLabel(o2 as ApplicationInfo).toString().lowercase())
    }
}
