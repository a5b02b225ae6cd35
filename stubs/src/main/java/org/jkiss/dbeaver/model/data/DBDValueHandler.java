// Stand-in for the host platform's value handler.
package org.jkiss.dbeaver.model.data;

public interface DBDValueHandler {
}
