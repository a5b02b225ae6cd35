// Stand-in for the host platform's SQL dialect (org.jkiss.dbeaver.model.sql.SQLDialect).
package org.jkiss.dbeaver.model.sql;

public interface SQLDialect {
    String getDialectName();

    default String[] getSingleLineComments() {
        return new String[] {"--"};
    }

    default String getStructSeparator() {
        return ".";
    }

    default String[][] getIdentifierQuoteStrings() {
        return new String[][] {{"\"", "\""}};
    }
}
