// Stand-in for the host platform's DBCLogicalOperator (the comparison operators of a condition).
package org.jkiss.dbeaver.model.exec;

public enum DBCLogicalOperator {
    EQUALS("="),
    NOT_EQUALS("<>"),
    GREATER(">"),
    GREATER_EQUALS(">="),
    LESS("<"),
    LESS_EQUALS("<="),
    IS_NULL("IS NULL"),
    IS_NOT_NULL("IS NOT NULL"),
    LIKE("LIKE"),
    NOT_LIKE("NOT LIKE"),
    IN("IN"),
    NOT_IN("NOT IN");

    private final String stringValue;

    DBCLogicalOperator(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
