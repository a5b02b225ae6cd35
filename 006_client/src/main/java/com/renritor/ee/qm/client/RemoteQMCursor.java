/*
 * Serves one batch of query manager events from an in-memory list, in order, while reporting a
 * total size supplied separately.
 */
package com.renritor.ee.qm.client;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMMetaEventEntity;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class RemoteQMCursor implements QMEventCursor
{
    private final List<QMMetaEventEntity> qmEvents;
    private final long cursorSize;
    /**
     * Index of the next event to return; only nextEvent advances it.
     */
    private int position;

    public RemoteQMCursor(List<QMMetaEventEntity> qmEvents, long cursorSize) {
        this.qmEvents = qmEvents;
        this.cursorSize = cursorSize;
        position = 0;
    }

    @Override
    public long getTotalSize() {
        return cursorSize;
    }

    @Override
    public void scroll(int position, DBRProgressMonitor monitor) throws DBException {

    }

    @Override
    public boolean hasNextEvent(DBRProgressMonitor monitor) throws DBException {
        // Iteration stops at the end of the events received; cursorSize is the server's total, which may be larger.
        if (position < qmEvents.size()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public QMMetaEventEntity nextEvent(DBRProgressMonitor monitor) throws DBException {
        // Callers must check hasNextEvent first, because get throws IndexOutOfBoundsException once
        // position reaches the list size; with three events, a fourth call fails.
        QMMetaEventEntity metaEventEntity = qmEvents.get(position);
        position++;
        return metaEventEntity;
    }

    @Override
    public void close() {

    }
}
