// Stand-in for the host platform's object-name case transformer (a property value transformer).
package org.jkiss.dbeaver.model.impl;

public class DBObjectNameCaseTransformer {
}
