/* Stand-in for the host platform's org.jkiss.dbeaver.model.impl.data.AbstractContent (base of LOB values). */
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDContent;

public abstract class AbstractContent implements DBDContent {

    protected final DBPDataSource dataSource;
    protected boolean modified;

    protected AbstractContent(DBPDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public boolean isModified() {
        return modified;
    }
}
