/* Stand-in for the host platform's auth model (org.jkiss.dbeaver.model.access): the way a connection authenticates. */
package org.jkiss.dbeaver.model.access;

public interface DBAAuthModel<CREDENTIALS> {
}
