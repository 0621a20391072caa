/*
 * Shares one touch listener across several views: kinds 0 to 2 delegate to MainActivity touch
 * handlers and return their result, while any other kind counts taps on a TapCounter kept in the
 * target.
 */
package com.galravik.kiosk;

import android.view.MotionEvent;
import android.view.View;

import gesture.TapCounter;

public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ViewTouchListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return MainActivity.onWebViewTouch((MainActivity) this.target, view, motionEvent);
            case 1:
                return MainActivity.onOverlayTouch((MainActivity) this.target, view, motionEvent);
            case 2:
                return MainActivity.onNavButtonsTouch((MainActivity) this.target, view, motionEvent);
            // Here target must be a TapCounter; only finger-up events count as taps, and false is
            // returned so the view still receives the event.
            default:
                TapCounter tapCounter = (TapCounter) this.target;
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // a gap of more than 300 ms since the last tap ends the running tap sequence
                long elapsed = System.currentTimeMillis() - tapCounter.lastTapTime;
                // A negative gap, as when the clock moves backwards, also resets; for example taps
                // at 1000 and 1250 ms keep the sequence, a third at 1600 ms starts a new one.
                if (elapsed < 0 || elapsed > 300) {
                    tapCounter.inSequence = false;
                }
                // registerTap runs while inSequence still shows whether this tap continued a
                // sequence; it is set to true only afterwards.
                tapCounter.registerTap();
                tapCounter.inSequence = true;
                tapCounter.lastTapTime = System.currentTimeMillis();
                return false;
        }
    }
}
