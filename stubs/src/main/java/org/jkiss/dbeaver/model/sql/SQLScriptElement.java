/* Stand-in for the host platform's SQLScriptElement: one element (query) of a script. */
package org.jkiss.dbeaver.model.sql;

public interface SQLScriptElement {
    String getText();
}
