package swingMain.forms;

import swingMain.formsv4.SwingMobileMainActivity_v4;

/**
 * The main activity under its version 3 name: the program runs the version 4 one.
 */
public class SwingMobileMainActivity extends SwingMobileMainActivity_v4 {
}
