/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDValue (a wrapped column value). */
package org.jkiss.dbeaver.model.data;

public interface DBDValue {

    Object getRawValue();

    boolean isNull();

    boolean isModified();

    void release();
}
