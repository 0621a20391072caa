package app.menu

import android.util.SparseBooleanArray

import androidx.appcompat.widget.ActionMenuView

import com.typesafe.config.impl.g1_2
import com.typesafe.config.impl.l1_2
import com.typesafe.config.impl.o1_2
import com.typesafe.config.impl.r1_2
import com.typesafe.config.impl.s1_2
import com.typesafe.config.impl.t1_2
import com.typesafe.config.impl.u1_2

import actionbar.ToolbarPanel

import flags.FlagSet

import menus.MenuCallback
import menus.PanelMenu
import menus.PopupHelper

class PanelState : MenuCallback {
    var kind: Int
    val value: Any?
    var flag = false

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        this.value = value
    }

    constructor(flag: Boolean, kind: Int, value: Any?) : this(kind, value) {
        this.flag = flag
    }

    /**
     * Kind 3 holds the SparseBooleanArray used by put/build. Every other kind gets the
     * StringBuilder used by flushBuffer.
     */
    constructor(i: Int) : this(i, if (i == 3) SparseBooleanArray() else StringBuilder())

    constructor(algorithm: text.DirectionAlgorithm?, flag: Boolean) : this(5, algorithm) {
        this.flag = flag
    }

    constructor(descriptors: List<*>, flag: Boolean) : this(4, descriptors) {
        this.flag = flag
    }

    override fun onCloseMenu(menu: PanelMenu?, closeAllMenus: Boolean) {
        val panel = value as ToolbarPanel
        // flag guards against re-entry. A close that arrives while this one is still dismissing
        // popups or notifying the window callback returns at once.
        if (flag) {
            return
        }
        flag = true
        val menuView: ActionMenuView? = panel.decor.a.a
        if (menuView != null) {
            val presenter = menuView.v
            if (presenter != null) {
                presenter.hideMenus()
                val popupHelper: PopupHelper? = presenter.submenuPopup
                if (popupHelper != null && popupHelper.isShowing()) {
                    popupHelper.popupWindow.dismiss()
                }
            }
        }
        panel.windowCallback.onPanelClosed(108, menu)
        flag = false
    }

    fun put(key: Int) {
        checks.Checks.checkState(!flag)
        (value as SparseBooleanArray).append(key, true)
    }

    fun build(): FlagSet {
        checks.Checks.checkState(!flag)
        // build is single use. Afterwards flag is true, so any later put or build fails
        // checkState.
        flag = true
        return FlagSet(value as SparseBooleanArray)
    }

    fun appendToken(token: l1_2?, source: config.Origin?, index: Int): l1_2? {
        val sentinel = u1_2.a
        // Any other token clears flag first, so pending text is flushed as o1_2. For r1_2, s1_2
        // and t1_2, the flush uses the current flag, and flag then becomes true, so later buffered
        // text becomes s1_2.
        if (token !is r1_2 && token !is s1_2 && token !is t1_2) {
            flag = false
            return flushBuffer(source, index)
        }
        val flushed = flushBuffer(source, index)
        if (!flag) {
            flag = true
        }
        return flushed
    }

    fun flushBuffer(source: config.Origin?, index: Int): l1_2? {
        val buffer = value as StringBuilder
        if (buffer.length > 0) {
            val token: l1_2 = if (flag) {
                val origin = (source as g1_2).j(index)
                val s = buffer.toString()
                val sentinel = u1_2.a
                s1_2(origin, s)
            } else {
                val origin = (source as g1_2).j(index)
                val s = buffer.toString()
                val sentinel = u1_2.a
                o1_2(origin, s)
            }
            // The buffer is cleared after the token is made, so the same text is never emitted
            // twice. An empty buffer yields null.
            buffer.setLength(0)
            return token
        }
        return null
    }

    fun isFlagSet(): Boolean {
        return flag
    }

    /**
     * count must lie in 0..sequence.length, otherwise IllegalArgumentException. Only the first
     * count characters are scanned, stopping at the first one whose Character directionality
     * decides the answer.
     */
    fun isTextRtl(sequence: CharSequence?, count: Int): Boolean {
        if (sequence == null || count < 0 || sequence.length - count < 0) {
            throw IllegalArgumentException()
        }
        val algorithm = value as text.DirectionAlgorithm? ?: return isFlagSet()
        // 0 = right-to-left, 1 = left-to-right, 2 = not decided yet
        var state = 2
        var index = 0
        while (index < count && state == 2) {
            val directionality = Character.getDirectionality(sequence[index]).toInt()
            index++
            val fallback: PanelState = text.TextDirections.DEFAULT
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    state = 0
                    continue
                }
                when (directionality) {
                    // LRE and LRO embeddings fall through to left-to-right, like a plain
                    // left-to-right character.
                    14, 15 -> {}
                    16, 17 -> {
                        state = 0
                        continue
                    }
                    else -> {
                        // Neutral and weak classes leave the direction undecided, so scanning
                        // moves to the next character.
                        state = 2
                        continue
                    }
                }
            }
            state = 1
        }
        // If nothing decided the direction, the answer falls back to flag, as it does when no
        // algorithm is set.
        if (state != 0) {
            if (state != 1) {
                return isFlagSet()
            }
            return false
        }
        return true
    }

    override fun onMenuOpened(menu: PanelMenu?): Boolean {
        (value as ToolbarPanel).windowCallback.onMenuOpened(108, menu)
        return true
    }

    override fun toString(): String {
        return when (kind) {
            // For kind 6 a set flag prints FALL_THROUGH instead of the value.
            6 -> if (flag) "FALL_THROUGH" else value.toString()
            else -> super.toString()
        }
    }
}
