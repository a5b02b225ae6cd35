// Stand-in for the host platform's base execution context (org.jkiss.dbeaver.model.impl.AbstractExecutionContext).
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractExecutionContext<DATASOURCE extends DBPDataSource> implements DBCExecutionContext {
    protected final DATASOURCE dataSource;
    protected final String contextName;

    public AbstractExecutionContext(DATASOURCE dataSource, String contextName) {
        this.dataSource = dataSource;
        this.contextName = contextName;
    }

    @Override
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    @Override
    public String getContextName() {
        return contextName;
    }

    /** The host applies the connection's bootstrap settings here; this stand-in has none to apply. */
    protected boolean initContextBootstrap(DBRProgressMonitor monitor, boolean autoCommit) throws DBException {
        return true;
    }

    protected void closeContext() {
    }
}
