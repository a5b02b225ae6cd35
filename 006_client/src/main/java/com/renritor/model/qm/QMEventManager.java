/*
 * Interface for opening and closing query-manager sessions and storing batches of events;
 * openSession returns the string id the events then carry.
 */
package com.renritor.model.qm;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMMetaEvent;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;

/**
 * Writes query-manager sessions and their events.
 */
public interface QMEventManager {

    void saveEvents(List<QMMetaEvent> events) throws DBException;

    String openSession(@NotNull QMSessionInfo sessionInfo) throws DBException;

    void closeSession(@NotNull String appSessionId);
}
