/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPImage: a reference to an icon. */
package org.jkiss.dbeaver.model;

public interface DBPImage {

    String getLocation();
}
