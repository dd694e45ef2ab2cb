/*
 * Wraps a platform GestureDetector behind a View.OnTouchListener. Every touch goes to the
 * detector, whose callbacks build a SwingGestureEvent and hand it to the listener given at
 * construction. A double tap is reported at its second touch. A single tap is reported only after
 * the double-tap wait has passed with no second touch, so the two never both fire for one tap.
 */
package oblaVex.swingUtils;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener of a view that turns its touches into single and double taps for its
 * listener, with where they happened in the view. A single tap is told once no second tap follows.
 */
public class SwingGestureDetector implements View.OnTouchListener {

    public enum SwingGestureTouchEventType {
        Single_Tap,
        Double_Tap
    }

    /** A gesture: its type and its place in the view */
    public static class SwingGestureEvent {
        private final SwingGestureTouchEventType eventType;
        /**
         * Taken from MotionEvent.getX and getY, relative to the view that received the touch.
         */
        private final PointF eventLocation;

        public SwingGestureEvent(SwingGestureTouchEventType eventType, PointF eventLocation) {
            this.eventType = eventType;
            this.eventLocation = eventLocation;
        }

        public SwingGestureTouchEventType getEventType() {
            return eventType;
        }

        public PointF getEventLocation() {
            return eventLocation;
        }
    }

    private final GestureDetector gestureDetector;

    public SwingGestureDetector(final SwingGestureDetectorListener listener, Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Takes the touch, so that the rest of it comes here
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Called only once the detector is sure no double tap follows, so it comes a short
                // delay after the finger lifts.
                listener.didMakeGesture(new SwingGestureEvent(SwingGestureTouchEventType.Single_Tap, new PointF(e.getX(), e.getY())));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.didMakeGesture(new SwingGestureEvent(SwingGestureTouchEventType.Double_Tap, new PointF(e.getX(), e.getY())));
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns the detector's answer, which is true for the first touch because of onDown, so
        // the view keeps getting the gesture's later events.
        return gestureDetector.onTouchEvent(event);
    }
}
