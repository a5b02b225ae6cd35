/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPImage (an icon reference). */
package org.jkiss.dbeaver.model;

public interface DBPImage {
    String getLocation();
}
