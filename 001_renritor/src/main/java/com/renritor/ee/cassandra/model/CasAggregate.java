/*
 * Wraps a Cassandra driver AggregateMetadata as a DBSObject whose parent is a CasKeyspace, so a
 * user-defined aggregate can sit in the keyspace's object tree. Every getter reads from the two
 * fields set in the constructor. The name comes from the metadata's simple name, and the argument,
 * return and state types are passed straight through. The data source is taken from the keyspace,
 * so that field must be non-null before getDataSource is called.
 */
package com.renritor.ee.cassandra.model;

import com.datastax.driver.core.AggregateMetadata;
import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.model.CasKeyspace;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class CasAggregate implements DBSObject {

    private final CasKeyspace keyspace;
    private final AggregateMetadata metadata;

    public CasAggregate(CasKeyspace keyspace, AggregateMetadata metadata) {
        this.keyspace = keyspace;
        this.metadata = metadata;
    }

    /**
     * Gives the same text as getSignature, so the description and the signature property always
     * match.
     */
    @Nullable
    @Override
    public String getDescription() {
        return metadata.getSignature();
    }

    @Nullable
    @Override
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return keyspace.getDataSource();
    }

    @NotNull
    @Property(viewable = true)
    @Override
    public String getName() {
        return metadata.getSimpleName();
    }

    @Override
    public boolean isPersisted() {
        // Reported as persisted unconditionally; this class has no create or edit path that could
        // yield an unsaved object.
        return true;
    }

    @Property(viewable = true)
    public String getSignature() {
        return metadata.getSignature();
    }

    @Property()
    public List<DataType> getArgumentTypes() {
        return metadata.getArgumentTypes();
    }

    @Property()
    public DataType getReturnType() {
        return metadata.getReturnType();
    }

    @Property()
    public DataType getStateType() {
        return metadata.getStateType();
    }

}
