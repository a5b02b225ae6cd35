/*
 * Wraps the driver's execution info for one query, so tracing data can be returned through the
 * DBCTrace interface.
 */
package com.renritor.ent.cassandra.exec;

import com.datastax.driver.core.ExecutionInfo;

import org.jkiss.dbeaver.model.exec.trace.DBCTrace;

/**
 * Cas query trace
 */
public class CasQueryTrace implements DBCTrace {

    private final ExecutionInfo executionInfo;

    public CasQueryTrace(ExecutionInfo executionInfo) {
        this.executionInfo = executionInfo;
    }

    public ExecutionInfo getExecutionInfo() {
        return executionInfo;
    }
}
