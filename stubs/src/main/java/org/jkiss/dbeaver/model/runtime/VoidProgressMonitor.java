// Stand-in for the host platform's no-op progress monitor (org.jkiss.dbeaver.model.runtime.VoidProgressMonitor).
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor extends DefaultProgressMonitor {

    public VoidProgressMonitor() {
        super(null);
    }
}
