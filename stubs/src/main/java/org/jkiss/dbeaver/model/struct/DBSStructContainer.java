/* Stand-in for the host platform's DBSStructContainer: a container of tables. */
package org.jkiss.dbeaver.model.struct;

public interface DBSStructContainer extends DBSObjectContainer {
}
