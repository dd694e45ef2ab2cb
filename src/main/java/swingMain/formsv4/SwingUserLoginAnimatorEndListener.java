/*
 * Animator end callback that forwards onAnimationEnd to the given SwingUserLoginAnimator's
 * listener, reading the field at that moment and skipping it when null.
 */
package swingMain.formsv4;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwingUserLoginAnimatorEndListener extends AnimatorListenerAdapter {
    final SwingUserLoginAnimator animator;
    SwingUserLoginAnimatorEndListener(SwingUserLoginAnimator animator) {
        super();
        this.animator = animator;
    }
    
    @Override
    public void onAnimationEnd(Animator animation) {
        if (animator.listener != null) {
           animator.listener.endAnimation();
        }
    }
}
