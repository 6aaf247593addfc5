package belderia.tool.dslrcamera;

import android.content.Context;
import android.view.MotionEvent;

/**
 * One-finger drag: each move reports how far the touch went since the previous event.
 */
public class MoveGestureDetector extends BaseGestureDetector {

    public interface OnMoveGestureListener {
        void onMove(float dx, float dy);
    }

    private final OnMoveGestureListener listener;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Only a finger going down starts a drag; other actions before it are ignored.
     */
    @Override
    protected void handleStartAction(int action, MotionEvent event) {
        if (action == MotionEvent.ACTION_DOWN) {
            previousEvent = MotionEvent.obtain(event);
            timeDelta = 0;
            inProgress = true;
        }
    }

    @Override
    protected void handleInProgressAction(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);
                listener.onMove(event.getX() - previousEvent.getX(), event.getY() - previousEvent.getY());
                // The next move is measured from this one.
                previousEvent.recycle();
                previousEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
    }
}
