/*
 * Describes the columns of one driver query result. The attribute list is built once in the
 * constructor, in the driver's column order. Each attribute keeps the driver's column definition,
 * so its name, source table and keyspace, and full driver type stay available. The type name, type
 * ID and data kind are all derived from that driver type, and value handlers can read the driver
 * type itself through CasTypedObject.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.renritor.ent.cassandra.CasUtils;
import com.renritor.ent.cassandra.exec.CasBaseStatement;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;

/**
 * Columns of a driver result set; each carries its driver type so that collection and UDT columns
 * reach their value handlers.
 */
public class CasResultSetMetaData implements DBCResultSetMetaData {

    private final CasBaseStatement statement;
    private final List<Attribute> attributes = new ArrayList<>();

    public CasResultSetMetaData(CasBaseStatement statement, ResultSet resultSet) {
        this.statement = statement;
        // Positions here start at 0, unlike table columns, which start at 1.
        int index = 0;
        for (ColumnDefinitions.Definition definition : resultSet.getColumnDefinitions()) {
            attributes.add(new Attribute(definition, index++));
        }
    }

    public CasBaseStatement getStatement() {
        return statement;
    }

    @Override
    public List<Attribute> getAttributes() {
        return attributes;
    }

    /**
     * getName and getLabel both return the column name from the driver's definition, since no
     * separate label is kept here.
     */
    public static class Attribute implements DBCAttributeMetaData, CasTypedObject {
        private final ColumnDefinitions.Definition definition;
        private final int ordinalPosition;

        Attribute(ColumnDefinitions.Definition definition, int ordinalPosition) {
            this.definition = definition;
            this.ordinalPosition = ordinalPosition;
        }

        @Override
        public String getName() {
            return definition.getName();
        }

        @Override
        public String getLabel() {
            return definition.getName();
        }

        @Override
        public String getEntityName() {
            // The table the driver reports for this result column. It is used as the entity name.
            return definition.getTable();
        }

        public String getKeyspace() {
            return definition.getKeyspace();
        }

        @Override
        public int getOrdinalPosition() {
            return ordinalPosition;
        }

        @Override
        public String getTypeName() {
            // The driver type's string form includes its parameters, so a collection column reads
            // like list<text> rather than just list.
            return definition.getType().toString();
        }

        @Override
        public int getTypeID() {
            return CasUtils.getTypeNameID(definition.getType());
        }

        @Override
        public DBPDataKind getDataKind() {
            return CasUtils.getDataKind(definition.getType());
        }

        /**
         * Gives value handlers the full driver type, including element types of collections and
         * the fields of user types.
         */
        @Override
        public DataType getCasDataType() {
            return definition.getType();
        }
    }
}
