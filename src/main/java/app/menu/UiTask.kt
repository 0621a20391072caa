package app.menu

import android.os.SystemClock
import android.view.Menu
import android.view.MotionEvent
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.p_2
import androidx.core.view.h0_2
import androidx.core.view.x0_2
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout

import actionbar.ToolbarPanel

import extractor.ContainerExtractor

import java.util.ArrayList
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

import media.LoadingPeriod

import menus.PanelMenu

import recycler.ItemHolder

import widgets.DropDownList

class UiTask(val type: Int, val target: Any?) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val tracker = target as SettleTracker
                // posted is cleared first, so another settle step can be posted during this run.
                tracker.posted = false
                val behavior = tracker.behavior as BottomSheetBehavior<*>
                val dragHelper = behavior.M
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.settleTo(tracker.targetState)
                } else if (behavior.L == 2) {
                    behavior.C(tracker.targetState)
                }
                return
            }
            1 -> {
                val view = target as p_2
                // Any other pending posting of this runnable is dropped so the event is replayed
                // once.
                view.removeCallbacks(this)
                val event = view.p0
                if (event != null) {
                    // Tool type 3 is a mouse. Mouse events are replayed unless the action is
                    // hover-exit or up; other tools unless the action is up.
                    val fromMouse = if (event.getToolType(0) == 3) 1 else 0
                    val actionMasked = event.getActionMasked()
                    if (if (fromMouse != 0) actionMasked != 10 && actionMasked != 1 else actionMasked != 1) {
                        // Hover move and hover enter are replayed as hover move, everything else
                        // as move.
                        val action = if (actionMasked != 7 && actionMasked != 9) 2 else 7
                        val composeView = target as p_2
                        composeView.z(event, action, composeView.q0_2, false)
                    }
                }
                return
            }
            2 -> while (true) {
                val scheduler = target as tasks.TaskScheduler
                val lock = scheduler
                // Tasks are taken under the scheduler lock, one per pass, until nextTask returns
                // null and the loop ends.
                val task = synchronized(scheduler) { lock.nextTask() } ?: return
                val queue = task.queue!!
                val runner = target as tasks.TaskScheduler
                val loggable = tasks.TaskScheduler.logger.isLoggable(Level.FINE)
                // The start time is read only when FINE logging is on, since the durations are
                // used only for those log lines.
                var nanoTime = -1L
                if (loggable) {
                    nanoTime = System.nanoTime()
                    logging.TaskLog.log(task, queue, "starting")
                }
                try {
                    tasks.TaskScheduler.runTask(runner, task)
                } catch (failure: Throwable) {
                    try {
                        (runner.backend.executor as ThreadPoolExecutor).execute(this)
                        throw failure
                    } finally {
                        if (loggable) {
                            logging.TaskLog.log(task, queue, "failed a run in ".plus(logging.TaskLog.formatDuration(System.nanoTime() - nanoTime)))
                        }
                    }
                }
                if (loggable) {
                    logging.TaskLog.log(task, queue, "finished run in ".plus(logging.TaskLog.formatDuration(System.nanoTime() - nanoTime)))
                }
            }
            3 -> {
                val panel = target as ToolbarPanel
                val callback = panel.windowCallback
                val menu: Menu = panel.obtainMenu()
                val builtMenu = menu as? PanelMenu
                if (builtMenu != null) {
                    // Updates are suspended while the menu is cleared and rebuilt. The finally
                    // block resumes them even if a callback throws.
                    builtMenu.suspendUpdates()
                }
                try {
                    menu.clear()
                    // If either create or prepare declines, the menu is left empty.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    if (builtMenu != null) {
                        builtMenu.resumeUpdates()
                    }
                }
                return
            }
            4 -> {
                val scrollThumb = target as recycler.ScrollThumb
                val animator = scrollThumb.fadeAnimator
                val state = scrollThumb.animationState
                // State 1 cancels the running animator first and state 2 starts directly. Other
                // states do nothing.
                if (state != 1) {
                    if (state != 2) {
                        return
                    }
                } else {
                    animator.cancel()
                }
                scrollThumb.animationState = 3
                // The fade starts from the current animated value, so an interrupted animation
                // continues without a jump.
                animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                animator.setDuration(500)
                animator.start()
                return
            }
            5 -> {
                val recyclerView = target as RecyclerView
                val animator = recyclerView.M
                if (animator != null) {
                    val itemAnimator = animator as recycler.BatchItemAnimator
                    val removeDuration = itemAnimator.removeDuration
                    val removals = itemAnimator.pendingRemovals
                    val removalsEmpty = removals.isEmpty()
                    val moves = itemAnimator.pendingMoves
                    val movesEmpty = moves.isEmpty()
                    val changes = itemAnimator.pendingChanges
                    val changesEmpty = changes.isEmpty()
                    val additions = itemAnimator.pendingAdditions
                    val additionsEmpty = additions.isEmpty()
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        for (holder in removals as ArrayList<ItemHolder>) {
                            val view = holder.view
                            val viewAnimator = view.animate()
                            itemAnimator.removeAnimations.add(holder)
                            viewAnimator.setDuration(removeDuration).alpha(0.0f).setListener(recycler.RemoveListener(itemAnimator, holder, viewAnimator, view))
                                .start()
                        }
                        removals.clear()
                        if (!movesEmpty) {
                            // Each phase copies its pending entries into a new batch list and
                            // clears the pending list, so items queued later don't join a running
                            // batch.
                            val list = ArrayList<Any>()
                            list.addAll(moves)
                            itemAnimator.movesList.add(list)
                            moves.clear()
                            val runner = recycler.BatchRunner(itemAnimator, list, 0)
                            // Moves and changes are delayed by removeDuration only when removals
                            // ran. Otherwise they start at once.
                            if (!removalsEmpty) {
                                val view = (list[0] as recycler.MoveEntry).holder.view
                                val viewMap = x0_2.a
                                h0_2.n(view, runner, removeDuration)
                            } else {
                                runner.run()
                            }
                        }
                        if (!changesEmpty) {
                            val list = ArrayList<Any>()
                            list.addAll(changes)
                            itemAnimator.changesList.add(list)
                            changes.clear()
                            val runner = recycler.BatchRunner(itemAnimator, list, 1)
                            if (!removalsEmpty) {
                                val view = (list[0] as recycler.ChangeEntry).holder.view
                                val viewMap = x0_2.a
                                h0_2.n(view, runner, removeDuration)
                            } else {
                                runner.run()
                            }
                        }
                        if (!additionsEmpty) {
                            val list = ArrayList<Any>()
                            list.addAll(additions)
                            itemAnimator.additionsList.add(list)
                            additions.clear()
                            val runner = recycler.BatchRunner(itemAnimator, list, 2)
                            // Additions wait for the earlier phases: removeDuration if anything
                            // was removed, plus the longer of the move and change durations in
                            // use. For example, remove 120, move 250 and no changes start
                            // additions after 370 ms.
                            if (removalsEmpty && movesEmpty && changesEmpty) {
                                runner.run()
                            } else {
                                val removeDelay = if (removalsEmpty) 0L else removeDuration
                                val totalDelay = Math.max(if (!movesEmpty) itemAnimator.moveDuration else 0L, if (!changesEmpty) itemAnimator.changeDuration else 0L) + removeDelay
                                val view = (list[0] as ItemHolder).view
                                val viewMap = x0_2.a
                                h0_2.n(view, runner, totalDelay)
                            }
                        }
                    }
                }
                // q0 is reset even when there is no animator or nothing was pending.
                recyclerView.q0 = false
                return
            }
            6 -> {
                (target as StaggeredGridLayoutManager).A0()
                return
            }
            7 -> {
                val list = target as DropDownList
                // pendingRunnable is cleared before the refresh so a new one can be posted.
                list.pendingRunnable = null
                list.drawableStateChanged()
                return
            }
            8 -> {
                (target as Toolbar).v()
                return
            }
            9 -> {
                val endIcon = (target as TextInputLayout).c.g
                endIcon.performClick()
                endIcon.jumpDrawablesToCurrentState()
                return
            }
            10 -> {
                val scroller = target as autoscroll.AutoScroller
                val list = scroller.targetList
                val ramp = scroller.ramp
                if (scroller.animating) {
                    if (scroller.needsReset) {
                        scroller.needsReset = false
                        ramp.startTime = AnimationUtils.currentAnimationTimeMillis()
                        val startTime = ramp.startTime
                        ramp.stopTime = -1L
                        ramp.lastTime = startTime
                        ramp.rampValue = 0.5f
                    }
                    // Animation stops once rampDownDuration has passed after stopTime, or when
                    // shouldAnimate turns false.
                    if (ramp.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration || !scroller.shouldAnimate()) {
                        scroller.animating = false
                    } else {
                        // A single ACTION_CANCEL is sent so the list abandons its own touch
                        // handling before scripted scrolling starts.
                        if (scroller.needsCancel) {
                            scroller.needsCancel = false
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0)
                            list.onTouchEvent(event)
                            event.recycle()
                        }
                        // lastTime is set by the reset above; a zero here means the ramp was never
                        // started.
                        if (ramp.lastTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis()
                        val value = ramp.valueAt(currentAnimationTimeMillis)
                        val elapsed = currentAnimationTimeMillis - ramp.lastTime
                        ramp.lastTime = currentAnimationTimeMillis
                        // 4·v·(1−v) peaks at 1 when v is 0.5. For example, v = 0.5, 16 ms elapsed
                        // and velocity 2 give delta 32. The result is truncated toward zero.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * ramp.velocity).toInt()
                        autoscroll.ListScroll.scrollBy(scroller.scrollTarget, delta)
                        val viewMap = x0_2.a
                        h0_2.m(list, this)
                    }
                }
                return
            }
            11 -> {
                val period = (target as loader.LoaderReleaseListener) as LoadingPeriod
                val queues = period.sampleQueues
                for (queue in queues) {
                    // Each session is released once and its references cleared, so a repeated
                    // release skips queues already done.
                    queue.reset(true)
                    val session = queue.session
                    if (session != null) {
                        session.release(queue.sessionEvents)
                        queue.session = null
                        queue.currentFormat = null
                    }
                }
                val holder = period.extractorHolder
                val extractor = holder.extractor as ContainerExtractor?
                if (extractor != null) {
                    // The extractor is nulled after release, so it is not released twice.
                    extractor.release()
                    holder.extractor = null
                }
                holder.input = null
                return
            }
            else -> {
                (target as drag.DragHelper).setDragState(0)
                return
            }
        }
    }
}
