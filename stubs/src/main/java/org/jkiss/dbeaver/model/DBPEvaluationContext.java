/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPEvaluationContext. */
package org.jkiss.dbeaver.model;

public enum DBPEvaluationContext {
    UI, DDL, DML
}
