// Stand-in for the host platform's property descriptor (org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor).
package org.jkiss.dbeaver.model.preferences;

public interface DBPPropertyDescriptor {
    String getId();
}
