// Stand-in for the host platform's application platform.
package org.jkiss.dbeaver.model.app;

public interface DBPPlatform {
}
