/* Stand-in for the host platform's SQLScriptContext: the variables of a script run (none are used here). */
package org.jkiss.dbeaver.model.sql;

public class SQLScriptContext {
}
