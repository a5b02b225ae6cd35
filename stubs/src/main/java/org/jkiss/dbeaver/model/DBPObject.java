/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPObject (marker of model objects). */
package org.jkiss.dbeaver.model;

public interface DBPObject {
}
