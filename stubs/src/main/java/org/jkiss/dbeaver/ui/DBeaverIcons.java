/* Stand-in for the host platform's icon cache: the art is missing, so each icon is a blank 16x16 image. */
package org.jkiss.dbeaver.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.DBPImage;

public class DBeaverIcons {

    private static final Map<String, Image> IMAGES = new ConcurrentHashMap<>();

    public static Image getImage(DBPImage image) {
        return IMAGES.computeIfAbsent(image.getLocation(), location -> {
            ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
            data.transparentPixel = 0;
            return new Image(Display.getCurrent(), data);
        });
    }
}
