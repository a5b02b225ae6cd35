// Stand-in for the host platform's SQLDialect (the syntax rules of a data source).
package org.jkiss.dbeaver.model.sql;

public interface SQLDialect {
    String getStructSeparator();

    String[][] getIdentifierQuoteStrings();
}
