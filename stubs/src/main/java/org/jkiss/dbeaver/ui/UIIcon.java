// Stand-in for the host platform's UI icon set (org.jkiss.dbeaver.ui.UIIcon).
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPImage;

public class UIIcon implements DBPImage {
    public static final UIIcon ROW_ADD = new UIIcon("icons/sql/row_add.png");
    public static final UIIcon ROW_DELETE = new UIIcon("icons/sql/row_delete.png");
    public static final UIIcon PANEL_METADATA = new UIIcon("icons/panel_metadata.png");

    private final String location;

    private UIIcon(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }
}
