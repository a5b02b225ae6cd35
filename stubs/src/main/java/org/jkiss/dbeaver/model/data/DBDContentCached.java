/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDContentCached. */
package org.jkiss.dbeaver.model.data;

public interface DBDContentCached {
    Object getCachedValue();
}
