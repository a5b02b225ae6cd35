/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDBinaryFormatter. */
package org.jkiss.dbeaver.model.data;

public interface DBDBinaryFormatter {
    String toString(byte[] bytes, int offset, int length);
}
