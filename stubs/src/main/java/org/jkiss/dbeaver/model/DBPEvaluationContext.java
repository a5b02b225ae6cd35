// Stand-in for the host platform's DBPEvaluationContext (where a qualified name is shown).
package org.jkiss.dbeaver.model;

public enum DBPEvaluationContext {
    UI, DDL, DML
}
