// Stand-in for the host platform's default value handler.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDValueHandler;

public class DefaultValueHandler implements DBDValueHandler {
    public static final DefaultValueHandler INSTANCE = new DefaultValueHandler();
}
