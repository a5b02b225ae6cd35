// Stand-in for the host platform's SQLIdentifierDetector: knows how the dialect quotes identifiers.
package org.jkiss.dbeaver.ui.editors.sql.syntax;

public class SQLIdentifierDetector {
    private final String[][] quoteStrings;

    /**
     * Names reach the stand-in already split, so only the quotes matter.
     */
    public SQLIdentifierDetector(String structSeparator, String[][] quoteStrings) {
        this.quoteStrings = quoteStrings;
    }

    /**
     * "Name" becomes Name; an unquoted name stays as it is.
     */
    public String removeQuotes(String name) {
        if (quoteStrings != null) {
            for (String[] quotes : quoteStrings) {
                if (name.length() > quotes[0].length() + quotes[1].length() && name.startsWith(quotes[0]) && name.endsWith(quotes[1])) {
                    return name.substring(quotes[0].length(), name.length() - quotes[1].length());
                }
            }
        }
        return name;
    }
}
