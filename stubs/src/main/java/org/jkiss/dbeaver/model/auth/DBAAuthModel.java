/* Stand-in for the host platform's auth model as named in org.jkiss.dbeaver.model.auth; the same model as model.access.DBAAuthModel. */
package org.jkiss.dbeaver.model.auth;

public interface DBAAuthModel<CREDENTIALS> extends org.jkiss.dbeaver.model.access.DBAAuthModel<CREDENTIALS> {
}
