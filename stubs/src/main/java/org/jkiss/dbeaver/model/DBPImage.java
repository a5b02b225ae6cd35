// Stand-in for the host platform's image reference (org.jkiss.dbeaver.model.DBPImage).
package org.jkiss.dbeaver.model;

public interface DBPImage {
    String getLocation();
}
