/*
 * Interface for reading query-manager history through cursors for three views: own, admin and
 * supervisor. It also keeps per-session query filter values and stores pairs of natural text and
 * SQL for smart completion. Callers pass a filter object and step through the returned
 * QMEventCursor. Filter values and completion history are keyed by a session id, and ping gives a
 * plain round trip.
 */
package com.renritor.model.qm;

import java.util.Collection;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem;
import org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMQueryFilter;

/**
 * Reads the query-manager history, keeps query filter values and smart-completion history.
 */
public interface QMService {

    @NotNull
    QMEventCursor getQueryHistoryCursor(@NotNull QMCursorFilter cursorFilter) throws DBException;

    @NotNull
    QMEventCursor getAdminQueryHistoryCursor(@NotNull QMAdminCursorFilter cursorFilter) throws DBException;

    @NotNull
    QMEventCursor getSupervisorQueryHistoryCursor(@NotNull QMAdminCursorFilter cursorFilter) throws DBException;

    /**
     * Returns earlier filter values that match the query text; the session id may be null, as its
     * annotation allows.
     */
    @NotNull
    Collection<String> getQueryFilterHistory(@Nullable String sessionId, @NotNull String query) throws DBException;

    void saveQueryFilterValue(@NotNull String sessionId, @NotNull QMQueryFilter queryFilter) throws DBException;

    void deleteQueryFilterValue(@NotNull String sessionId, @NotNull QMQueryFilter queryFilter) throws DBException;

    /**
     * Catalog and schema may be null. With the data source they select which saved pairs come
     * back, and maxCount bounds how many. In the test below, a pair saved under another schema is
     * left out and maxCount 1 gives only the newest pair.
     */
    List<QMTranslationHistoryItem> readSmartCompletionHistory(@NotNull String sessionId, @NotNull String dataSourceId,
                                                              @NotNull String logicalDataSourceName, @Nullable String currentCatalog,
                                                              @Nullable String currentSchema, int maxCount) throws DBException;

    void saveSmartCompletionHistory(@NotNull String sessionId, @NotNull String dataSourceId,
                                    @NotNull String logicalDataSourceName, @Nullable String currentCatalog,
                                    @Nullable String currentSchema, @NotNull String naturalText,
                                    @NotNull String sqlText) throws DBException;

    String ping() throws DBException;
}
