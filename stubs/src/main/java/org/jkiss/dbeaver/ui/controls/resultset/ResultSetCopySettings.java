// Stand-in for the host platform's ResultSetCopySettings (options of "copy selection").
package org.jkiss.dbeaver.ui.controls.resultset;

public class ResultSetCopySettings {
}
