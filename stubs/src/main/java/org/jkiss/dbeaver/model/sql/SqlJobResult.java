/* Stand-in for the host platform's SqlJobResult: how a query job ended. */
package org.jkiss.dbeaver.model.sql;

public enum SqlJobResult {
    SUCCESS,
    FAILURE
}
