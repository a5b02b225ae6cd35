/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPNamedObject. */
package org.jkiss.dbeaver.model;

public interface DBPNamedObject {

// Stand-in for the host platform's named object.
package org.jkiss.dbeaver.model;

public interface DBPNamedObject {
    String getName();
}
