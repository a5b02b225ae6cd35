/* Stand-in for the host platform's org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention: what a connection editor may change. */
package org.jkiss.dbeaver.registry.configurator;

public enum DBPConnectionEditIntention {
    DEFAULT,
    CREDENTIALS_ONLY
}
