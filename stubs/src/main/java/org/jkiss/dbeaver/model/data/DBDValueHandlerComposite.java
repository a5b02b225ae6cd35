/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDValueHandlerComposite. */
package org.jkiss.dbeaver.model.data;

public interface DBDValueHandlerComposite extends DBDValueHandler {
}
