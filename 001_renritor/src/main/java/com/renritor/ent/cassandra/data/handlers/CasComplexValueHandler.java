/*
 * Marks the list and map handlers as composite value handlers.
 */
package com.renritor.ent.cassandra.data.handlers;

import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;

public abstract class CasComplexValueHandler extends CasBaseValueHandler implements DBDValueHandlerComposite {

}
