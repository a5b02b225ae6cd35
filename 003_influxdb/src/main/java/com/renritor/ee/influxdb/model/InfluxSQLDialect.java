/*
 * Names the query language InfluxQL and otherwise keeps BasicSQLDialect's behaviour, with INSTANCE
 * as one shared copy.
 */
package com.renritor.ee.influxdb.model;

import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;

/**
 * InfluxQL dialect.
 */
public class InfluxSQLDialect extends BasicSQLDialect {

    public static final InfluxSQLDialect INSTANCE = new InfluxSQLDialect();

    @Override
    public String getDialectName() {
        return "InfluxQL";
    }
}
