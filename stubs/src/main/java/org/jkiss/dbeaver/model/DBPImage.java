// Stand-in for the host platform's DBPImage (an icon reference).
package org.jkiss.dbeaver.model;

public interface DBPImage {
}
