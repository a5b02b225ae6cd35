// Stand-in for the host platform's value metadata.
package org.jkiss.dbeaver.model.data;

public interface DBDValueMeta {
}
