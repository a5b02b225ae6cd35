// Stand-in for the host platform's system-object marker.
package org.jkiss.dbeaver.model;

public interface DBPSystemObject extends DBPObject {

    boolean isSystem();
}
