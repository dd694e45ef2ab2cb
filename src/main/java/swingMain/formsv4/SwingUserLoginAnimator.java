/*
 * Plays the exit animation of the login form and then calls the listener's endAnimation. For the
 * "WEAVY" solution both methods skip the animation and call back at once; otherwise the container
 * moves to a translationX of 1300 pixels or fades to alpha 0, and the callback runs from the
 * animation's end action. With a null container outside WEAVY nothing moves and no callback is
 * made.
 */
package swingMain.formsv4;

import android.view.ViewGroup;

import swingMain.classes.SwingUserLoginAnimatorListener;

public class SwingUserLoginAnimator {
    private ViewGroup formContainer;
    private String solutionName;
    /**
     * Package-private so the end-listener classes can read it; it may stay null, which every
     * callback checks.
     */
    SwingUserLoginAnimatorListener listener = null;
    
    SwingUserLoginAnimator(ViewGroup formContainer, String solutionName) {
        this.formContainer = formContainer;
        this.solutionName = solutionName;
    }
    
    public void setListener(SwingUserLoginAnimatorListener l) { listener = l; }
    
    
    public void animateTranslation() {
        if (solutionName.equals("WEAVY")) {
            
            if (listener != null) {
                listener.endAnimation();
            }
        }
        else {
            if (formContainer != null) {
                formContainer.animate().translationX(1300).withEndAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.endAnimation();
                            }
                        }
                    }
                );
            }
        }
     }
    
    public void animateAlpha() {
        if (solutionName.equals("WEAVY")) {
            
            if (listener != null) {
                listener.endAnimation();
            }
        }
        
        else {
            if (formContainer != null) {
                formContainer.animate().alpha(0).withEndAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.endAnimation();
                            }
                        }
                    }
                );
            }
        }
    }
     
}
