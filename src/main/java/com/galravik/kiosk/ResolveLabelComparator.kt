/*
 * Orders ResolveInfo objects by the label loaded through PackageManager, lowercased so sorting
 * ignores case; other types throw ClassCastException.
 */
package com.galravik.kiosk

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

class ResolveLabelComparator(private val pm: PackageManager) : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues((o1 as ResolveInfo).loadLabel(pm).toString().lowercase(), (o2 as ResolveInfo).loadLabel(pm).toString().lowercase())
    }
}
