/* Stand-in for the host platform's org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor. */
package org.jkiss.dbeaver.model.preferences;

public interface DBPPropertyDescriptor {
}
