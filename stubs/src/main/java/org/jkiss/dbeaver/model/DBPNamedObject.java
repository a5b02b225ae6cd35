// Stand-in for the host platform's named object.
package org.jkiss.dbeaver.model;

public interface DBPNamedObject {
    String getName();
}
