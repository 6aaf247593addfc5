/*
 * Holds the touch state shared by gesture detectors and routes events to subclasses. onTouchEvent
 * masks the action code and passes it to handleStartAction while inProgress is false, and to
 * handleInProgressAction once a subclass sets it. Subclasses keep previousEvent and currentEvent
 * as obtained copies: updateStateByEvent refreshes the current copy along with timing and
 * pressure, and reset recycles both and clears inProgress.
 */
package belderia.tool.dslrcamera;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector {
    protected final Context context;
    protected boolean inProgress;

    protected MotionEvent previousEvent;
    protected MotionEvent currentEvent;

    protected float currentPressure;
    protected float previousPressure;
    protected long timeDelta;

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    protected void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        inProgress = false;
    }

    /**
     * Precondition: previousEvent must already be set, because timeDelta and previousPressure are
     * read from it. The old currentEvent is recycled before a new copy is obtained, so no pooled
     * event is leaked.
     */
    protected void updateStateByEvent(MotionEvent event) {
        final MotionEvent prev = previousEvent;

        // Reset current event.
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        currentEvent = MotionEvent.obtain(event);
        
        // Delta time
        timeDelta = event.getEventTime() - prev.getEventTime();

        // Pressure
        currentPressure = event.getPressure(event.getActionIndex());
        previousPressure = prev.getPressure(prev.getActionIndex());
    }

    public long getEventTime() {
        return currentEvent.getEventTime();
    }

    public long getTimeDelta() {
        return timeDelta;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    protected abstract void handleStartAction(int action, MotionEvent event);
    protected abstract void handleInProgressAction(int action, MotionEvent event);


    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // The mask strips the pointer index bits, so a second finger's pointer-down arrives as
        // plain ACTION_POINTER_DOWN whatever its index.
        final int actionCode = action & MotionEvent.ACTION_MASK;

        if (inProgress) {
            handleInProgressAction(actionCode, event);
        } else {
            handleStartAction(actionCode, event);
        }

        return true;
    }
}
