/*
 * Typed schema object that can also hand back its underlying driver DataType.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.DataType;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface CasTypedObject extends DBSTypedObject {

    @NotNull
    DataType getCasDataType();

}
