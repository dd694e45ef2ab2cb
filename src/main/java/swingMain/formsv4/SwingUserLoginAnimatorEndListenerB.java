/*
 * Same forwarding as SwingUserLoginAnimatorEndListener: when an animation ends, the animator's
 * current listener, if any, gets endAnimation.
 */
package swingMain.formsv4;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwingUserLoginAnimatorEndListenerB extends AnimatorListenerAdapter {
    final SwingUserLoginAnimator animator;
    SwingUserLoginAnimatorEndListenerB(SwingUserLoginAnimator animator) {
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
