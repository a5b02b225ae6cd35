// Stand-in for the host platform's splash handler (org.jkiss.dbeaver.core.application.DBeaverSplashHandler):
// the splash screen with a progress bar and message line. Only the native launcher shows a splash.
package org.jkiss.dbeaver.core.application;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.splash.BasicSplashHandler;

public class DBeaverSplashHandler extends BasicSplashHandler {

    @Override
    public void init(Shell splash) {
        super.init(splash);
        Rectangle bounds = splash.getBounds();
        setProgressRect(new Rectangle(5, bounds.height - 20, bounds.width - 10, 10));
        setMessageRect(new Rectangle(5, bounds.height - 40, bounds.width - 10, 18));
    }
}
