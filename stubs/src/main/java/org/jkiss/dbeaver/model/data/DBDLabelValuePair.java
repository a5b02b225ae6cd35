// Stand-in for the host platform's DBDLabelValuePair (a key value and its dictionary label).
package org.jkiss.dbeaver.model.data;

public class DBDLabelValuePair {
    private final String label;
    private final Object value;

    public DBDLabelValuePair(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }
}
