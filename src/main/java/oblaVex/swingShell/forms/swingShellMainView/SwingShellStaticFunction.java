package oblaVex.swingShell.forms.swingShellMainView;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import swingMain.classes.SwingAppliData;

import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingNavigationController.SwingNavigationControllerView;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import telroRo.SwingControlInterface;
import telroRo.swingControl.forms.SwingControlView;

/**
 * A static function of the shell: a view written in the application, opened by its class name
 * from a menu element. Subclasses keep this constructor, which the shell calls.
 */
public class SwingShellStaticFunction extends RelativeLayout implements View.OnClickListener {
    protected SwingAppliData appliData;

    public SwingShellStaticFunction(SwingControlView.LayoutParams layoutParams, SwingAppliData appliData, SwingFunctionParam functionParam,
                                    SwingNavigationControllerView navigationController, SwingNavigationBarView navigationBar, Context context) {
        super(context);
        this.appliData = appliData;
        setLayoutParams(layoutParams);
    }

    /** A click in one of the function's controls begins its edition */
    @Override
    public void onClick(View view) {
        for (View v = view; v != null; v = (v.getParent() instanceof View) ? (View) v.getParent() : null) {
            if (v instanceof SwingControlInterface) {
                ((SwingControlInterface) v).beginEdition();
                return;
            }
        }
    }

    /** Called when an edition opened by the function ends, saved or not */
    public void editionDidFinish(boolean saved) {
    }
}
