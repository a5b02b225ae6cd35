/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDCollection (array/collection value). */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSDataType;

public interface DBDCollection extends DBDValue {

    DBSDataType getComponentType();

    DBDValueHandler getComponentValueHandler();

    int getItemCount();

    Object getItem(int index);

    void setItem(int index, Object value);

    void setContents(Object[] contents);
}
