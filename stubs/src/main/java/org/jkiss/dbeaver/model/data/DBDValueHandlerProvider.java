// Stand-in for the host platform's value handler provider extension.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandlerProvider {

    DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDPreferences preferences, DBSTypedObject typedObject);
}
