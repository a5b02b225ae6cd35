// Stand-in for the host platform's SQL dialect.
package org.jkiss.dbeaver.model.sql;

public interface SQLDialect {

    String getDialectName();

    String[] getSingleLineComments();
}
