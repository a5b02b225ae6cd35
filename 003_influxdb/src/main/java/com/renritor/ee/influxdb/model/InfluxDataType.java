/*
 * Maps InfluxDB field type names to DBeaver data types. The nested enum pairs each server type
 * name with a numeric id and a data kind, and each InfluxDataType wraps one enum constant,
 * answering its three overridden getters straight from that constant.
 */
package com.renritor.ee.influxdb.model;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;

public class InfluxDataType extends AbstractDataType<InfluxDataSource> {

    public enum TypeName {
        FLOAT("float", 1, DBPDataKind.NUMERIC),
        INTEGER("integer", 2, DBPDataKind.NUMERIC),
        STRING("string", 3, DBPDataKind.STRING),
        BOOLEAN("boolean", 4, DBPDataKind.BOOLEAN),
        TIMESTAMP("timestamp", 5, DBPDataKind.DATETIME),
        /**
         * UNKNOWN is the fallback that fromName returns, so any unrecognised name ends up with id
         * 100 and the OBJECT data kind.
         */
        UNKNOWN("unknown", 100, DBPDataKind.OBJECT)
        ;

        private final String typeName;
        private final int typeId;
        private final DBPDataKind dataKind;

        private TypeName(String typeName, int typeId, DBPDataKind dataKind) {
            this.typeName = typeName;
            this.typeId = typeId;
            this.dataKind = dataKind;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getTypeId() {
            return typeId;
        }

        public DBPDataKind getDataKind() {
            return dataKind;
        }

        /**
         * The constant for a type name as the server reports it ("float", "integer"...), else UNKNOWN.
         */
        public static TypeName fromName(String name) {
            // A linear, case-sensitive scan: "Float" does not match FLOAT and yields UNKNOWN. A
            // null name also yields UNKNOWN, because equals(null) is false.
            for (TypeName typeName : values()) {
                if (typeName.typeName.equals(name)) {
                    return typeName;
                }
            }
            return UNKNOWN;
        }
    }

    private static final Log log = Log.getLog(InfluxDataType.class);

    /**
     * Must not be null: every getter dereferences it, and the constructor does no check.
     */
    private final TypeName typeName;

    public InfluxDataType(InfluxDataSource dataSource, TypeName typeName) {
        super(dataSource);
        this.typeName = typeName;
    }

    @Override
    public String getTypeName() {
        return typeName.typeName;
    }

    @Override
    public int getTypeID() {
        return typeName.typeId;
    }

    @Override
    public DBPDataKind getDataKind() {
        return typeName.dataKind;
    }
}
