// Stand-in for the host platform's default SQL dialect (org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect).
package org.jkiss.dbeaver.model.impl.sql;

import org.jkiss.dbeaver.model.sql.SQLDialect;

public class BasicSQLDialect implements SQLDialect {
    @Override
    public String getDialectName() {
        return "SQL";
    }
}
