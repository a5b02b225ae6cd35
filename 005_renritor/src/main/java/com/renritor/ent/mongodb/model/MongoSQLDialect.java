/*
 * One shared dialect instance for Mongo connections; it differs from the basic SQL dialect only in
 * its name, "MongoDB".
 */
package com.renritor.ent.mongodb.model;

import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;

/**
 * Dialect of the Mongo data source.
 */
public class MongoSQLDialect extends BasicSQLDialect {

    public static final MongoSQLDialect INSTANCE = new MongoSQLDialect();

    @Override
    public String getDialectName() {
        return "MongoDB";
    }
}
