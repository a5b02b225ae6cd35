// Stand-in for the host platform's VoidProgressMonitor: a monitor that reports nowhere.
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor implements DBRProgressMonitor {
}
