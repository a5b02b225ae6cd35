/* Stand-in for the host platform's IResultSetContainer: the part that holds a results viewer. */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.dbeaver.model.app.DBPProject;

public interface IResultSetContainer {
    DBPProject getProject();
}
