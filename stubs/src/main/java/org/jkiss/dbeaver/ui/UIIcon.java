/* Stand-in for the host platform's org.jkiss.dbeaver.ui.UIIcon (icon references). */
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPImage;

public class UIIcon {

    public static final DBPImage PANEL_METADATA = () -> "icons/panel_metadata.png";
}
