// Stand-in for the host platform's object that may or may not exist on the server yet.
package org.jkiss.dbeaver.model;

public interface DBPSaveableObject extends DBPObject {

    boolean isPersisted();
}
