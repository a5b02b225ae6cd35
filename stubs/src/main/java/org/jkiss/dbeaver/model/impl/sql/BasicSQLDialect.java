// Stand-in for the host platform's basic SQL dialect.
package org.jkiss.dbeaver.model.impl.sql;

import org.jkiss.dbeaver.model.sql.SQLDialect;

public class BasicSQLDialect implements SQLDialect {

    @Override
    public String getDialectName() {
        return "SQL";
    }

    @Override
    public String[] getSingleLineComments() {
        return new String[] {"--"};
    }
}
