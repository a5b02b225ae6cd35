/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPNamedObject. */
package org.jkiss.dbeaver.model;

public interface DBPNamedObject extends DBPObject {
    String getName();
}
