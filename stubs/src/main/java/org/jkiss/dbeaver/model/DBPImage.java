/* Stand-in for the host platform's DBPImage: an icon given by its location. */
package org.jkiss.dbeaver.model;

public interface DBPImage {
    String getLocation();
}
