// Stand-in for the host platform's property descriptor.
package org.jkiss.dbeaver.model.preferences;

public interface DBPPropertyDescriptor {
}
