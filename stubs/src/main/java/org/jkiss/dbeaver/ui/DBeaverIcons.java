// Stand-in for the host platform's icon registry (org.jkiss.dbeaver.ui.DBeaverIcons): the host's art is
// not available, so every icon is a blank 16x16 placeholder, one per location.
package org.jkiss.dbeaver.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.DBPImage;

public class DBeaverIcons {
    private static final Map<String, Image> images = new HashMap<>();

    public static ImageDescriptor getImageDescriptor(DBPImage image) {
        return ImageDescriptor.createFromImage(getImage(image));
    }

    public static synchronized Image getImage(DBPImage image) {
        Image result = images.get(image.getLocation());
        if (result == null || result.isDisposed()) {
            ImageData data = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            data.alphaData = new byte[16 * 16];
            result = new Image(Display.getCurrent(), data);
            images.put(image.getLocation(), result);
        }
        return result;
    }
}
