/*
 * Receives, through didMakeGesture, every single and double tap that a SwingGestureDetector
 * reports.
 */
package oblaVex.swingUtils;

/**
 * Receives the gestures that a SwingGestureDetector recognises.
 */
public interface SwingGestureDetectorListener {
    void didMakeGesture(SwingGestureDetector.SwingGestureEvent gesture);
}
