// Stand-in for the host platform's driver descriptor.
package org.jkiss.dbeaver.model.connection;

public interface DBPDriver {

    String getDefaultPort();
}
