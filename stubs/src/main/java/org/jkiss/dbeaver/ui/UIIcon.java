// Stand-in for the host platform's UI icon set (org.jkiss.dbeaver.ui.UIIcon).
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBIcon;

/**
 * The host's UIIcon holds many more icons; this stub declares six.
 */
public class UIIcon extends DBIcon {
    public static final UIIcon ROW_ADD = new UIIcon("icons/sql/row_add.png");
    public static final UIIcon ROW_DELETE = new UIIcon("icons/sql/row_delete.png");
    public static final UIIcon SORT = new UIIcon("icons/misc/sort.png");
    public static final UIIcon ARROW_UP = new UIIcon("icons/misc/arrow_up.png");
    public static final UIIcon ARROW_DOWN = new UIIcon("icons/misc/arrow_down.png");
    public static final UIIcon PANEL_METADATA = new UIIcon("icons/panel_metadata.png");

    private UIIcon(String location) {
        super(location);
    }
}
