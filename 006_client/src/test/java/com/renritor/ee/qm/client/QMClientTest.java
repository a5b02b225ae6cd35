/*
 * Runs QMClient against an in-process QMServer stub configured with the same certificate. Each
 * test starts a fresh server and puts a token issued by it into a shared reference that the
 * credentials provider reads on every call. The client's refresh callback asks the server for a
 * new token. Tests cover saving events and reading them through filtered cursors, admin paging,
 * filter and completion history, token renewal, and failures surfacing as DBException.
 */
package com.renritor.ee.qm.client;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMMetaEvent;
import org.jkiss.dbeaver.model.qm.QMMetaEventEntity;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem;
import org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMQueryFilter;
import org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.qm.QMServer;

import static org.junit.jupiter.api.Assertions.*;

class QMClientTest {

    /**
     * PEM text with line breaks, which DCTrustedServiceInterceptor Base64-encodes before it goes
     * into a header.
     */
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----";

    private QMServer server;
    /**
     * Read by the credentials provider on each request and replaced by refresh, so later calls use
     * the renewed token.
     */
    private final AtomicReference<String> token = new AtomicReference<>();
    /**
     * Counts refresh callbacks so a test can check that exactly one retry happened.
     */
    private final AtomicInteger refreshes = new AtomicInteger();
    private QMClient client;

    @BeforeEach
    void start() throws Exception {
        server = new QMServer(0, CERTIFICATE, 60_000);
        server.start();
        token.set(server.issueToken());
        client = newClient(server.getUrl(), CERTIFICATE, true);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Passing refresh false leaves no refresh callback, so a 401 reaches the caller; the
     * certificate can be varied to test rejection.
     */
    private QMClient newClient(String url, String certificate, boolean refresh) {
        return new QMClient(QMClientConfiguration.builder()
            .setApiUrl(url)
            .setCredentialsProvider(token::get)
            .setRefreshSMSessionFunction(refresh ? this::refresh : null)
            .setDcCertificate(certificate)
            .build());
    }

    private void refresh() throws DBException {
        refreshes.incrementAndGet();
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(server.getUrl() + "/sm/refresh"))
                    .header("Authorization", "Bearer " + token.get()).POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString());
            // The reply is a JSON string, so stripping the quotes leaves the bare token.
            token.set(response.body().replace("\"", ""));
        } catch (Exception e) {
            // Wrapped so DCAuthInterceptor passes the failure on as an IOException.
            throw new DBException("refresh", e);
        }
    }

    /**
     * Drains the cursor, passing null for the monitor argument.
     */
    private static List<QMMetaEventEntity> read(QMEventCursor cursor) throws DBException {
        List<QMMetaEventEntity> events = new ArrayList<>();
        while (cursor.hasNextEvent(null)) {
            events.add(cursor.nextEvent(null));
        }
        return events;
    }

    /**
     * Opens a session for the user and saves one BEGIN event for connection 1 plus one END event
     * per query. Statements get ids 10, 11, … and each has a transaction with id 2, so ann with
     * two queries saves three events.
     */
    private String sessionWithQueries(String user, String... queries) throws DBException {
        String sessionId = client.openSession(new QMSessionInfo(user));
        QMMConnectionInfo connection = new QMMConnectionInfo(1, "pg-" + user, "Postgres " + user);
        List<QMMetaEvent> events = new ArrayList<>(List.of(new QMMetaEvent(connection, QMMetaEvent.Action.BEGIN, sessionId)));
        for (int i = 0; i < queries.length; i++) {
            QMMStatementExecuteInfo statement = new QMMStatementExecuteInfo(10 + i, connection, new QMMTransactionInfo(2, connection), queries[i]);
            events.add(new QMMetaEvent(statement, QMMetaEvent.Action.END, sessionId));
        }
        client.saveEvents(events);
        return sessionId;
    }

    @Test
    void savedEventsComeBackThroughTheFilteredQueryCursor() throws DBException {
        String sessionId = sessionWithQueries("ann", "select * from t", "update t set a = 1");
        sessionWithQueries("bob", "select 2");

        // Expects ann's BEGIN plus her two END events and none of bob's; index 2 holding the
        // connection shows the cursor returns newest first.
        List<QMMetaEventEntity> all = read(client.getQueryHistoryCursor(new QMCursorFilter(sessionId, null, 0)));
        assertEquals(3, all.size(), "only ann's events");
        assertInstanceOf(QMMConnectionInfo.class, all.get(2).getObject());
        assertEquals("Postgres ann", ((QMMConnectionInfo) all.get(2).getObject()).getContainerName());

        // "SELECT" matches "select * from t" and not the update, so the filter is expected to
        // ignore case.
        List<QMMetaEventEntity> selects = read(client.getQueryHistoryCursor(new QMCursorFilter(sessionId, new QMQueryFilter("SELECT"), 0)));
        assertEquals(1, selects.size());
        QMMStatementExecuteInfo statement = (QMMStatementExecuteInfo) selects.get(0).getObject();
        assertEquals("select * from t", statement.getQueryString());
        assertEquals(QMMetaEvent.Action.END, selects.get(0).getAction());
        assertEquals(sessionId, selects.get(0).getSessionId());
        // Connection and transaction come back through their JSON references, still holding their
        // ids and container id.
        assertEquals(1, statement.getConnection().getObjectId());
        assertEquals("pg-ann", statement.getConnection().getContainerId());
        assertEquals(2, statement.getTransaction().getObjectId());
        assertEquals("pg-ann", statement.getTransaction().getConnection().getContainerId());
    }

    @Test
    void adminCursorsHoldOnePageOfTheTotal() throws DBException {
        String sessionId = sessionWithQueries("ann", "select 1", "select 2");
        sessionWithQueries("bob", "select 3");

        // The admin view spans both users: three select statements match, so getTotalSize is 3
        // while the page of two holds the newest, "select 3" then "select 2".
        QMEventCursor page = client.getAdminQueryHistoryCursor(new QMAdminCursorFilter(sessionId, new QMQueryFilter("select"), 2, List.of()));
        assertEquals(3, page.getTotalSize());
        List<QMMetaEventEntity> events = read(page);
        assertEquals(List.of("select 3", "select 2"),
            events.stream().map(e -> ((QMMStatementExecuteInfo) e.getObject()).getQueryString()).toList());

        // Naming bob with no query filter gives his BEGIN event and his one query, two events.
        QMEventCursor bob = client.getSupervisorQueryHistoryCursor(new QMAdminCursorFilter(sessionId, null, 0, List.of("bob")));
        assertEquals(2, read(bob).size());
    }

    @Test
    void filterValuesAndCompletionHistoryAreKept() throws DBException {
        String sessionId = client.openSession(new QMSessionInfo("ann"));
        client.saveQueryFilterValue(sessionId, new QMQueryFilter("orders"));
        client.saveQueryFilterValue(sessionId, new QMQueryFilter("order items"));
        client.saveQueryFilterValue(sessionId, new QMQueryFilter("users"));
        // "ORDER" matches two of the three saved values regardless of case, and they come back
        // newest first.
        assertEquals(List.of("order items", "orders"), List.copyOf(client.getQueryFilterHistory(sessionId, "ORDER")));
        client.deleteQueryFilterValue(sessionId, new QMQueryFilter("orders"));
        assertEquals(List.of("order items"), List.copyOf(client.getQueryFilterHistory(sessionId, "order")));

        client.saveSmartCompletionHistory(sessionId, "pg", "Postgres", null, "public", "all users", "select * from users");
        client.saveSmartCompletionHistory(sessionId, "pg", "Postgres", null, "public", "count users", "select count(*) from users");
        client.saveSmartCompletionHistory(sessionId, "pg", "Postgres", null, "other", "all items", "select * from items");
        // Of three saved pairs, the one under schema "other" is excluded, and maxCount 1 leaves
        // only the newest, "count users".
        List<QMTranslationHistoryItem> history = client.readSmartCompletionHistory(sessionId, "pg", "Postgres", null, "public", 1);
        assertEquals(1, history.size());
        assertEquals("count users", history.get(0).getNaturalText());
        assertEquals("select count(*) from users", history.get(0).getSqlText());
    }

    @Test
    void expiredTokenIsRefreshedOnceAndTheCallSucceeds() throws DBException {
        assertNotNull(client.ping());
        // After expiry the server answers 401; the next ping refreshes once and retries, so
        // refreshes becomes 1.
        server.expireToken(token.get());
        assertNotNull(client.ping());
        assertEquals(1, refreshes.get());
        // Later calls carry the renewed token and need no further refresh.
        assertNotNull(client.getInternalDatabaseInformation());

        server.expireToken(token.get());
        // Without a callback the 401 comes back as a DBException whose message holds the status.
        DBException e = assertThrows(DBException.class, () -> newClient(server.getUrl(), CERTIFICATE, false).ping());
        assertTrue(e.getMessage().contains("401"), e.getMessage());
    }

    @Test
    void failuresReachTheCallerAsDBException() throws Exception {
        // A certificate the server rejects gives 403; only a 401 triggers the refresh callback, so
        // it does not help here.
        DBException denied = assertThrows(DBException.class, () -> newClient(server.getUrl(), "other", true).ping());
        assertTrue(denied.getMessage().contains("403"), denied.getMessage());

        DBException unknownSession = assertThrows(DBException.class, () -> client.saveEvents(
            List.of(new QMMetaEvent(new QMMConnectionInfo(1, "pg", "pg"), QMMetaEvent.Action.BEGIN, "no-such-session"))));
        // The server's 400 reply text is carried into the exception message.
        assertTrue(unknownSession.getMessage().contains("400") && unknownSession.getMessage().contains("Unknown session"));

        String sessionId = client.openSession(new QMSessionInfo("ann"));
        client.closeSession(sessionId);
        // Events for a closed session are rejected.
        assertThrows(DBException.class, () -> client.saveEvents(
            List.of(new QMMetaEvent(new QMMConnectionInfo(1, "pg", "pg"), QMMetaEvent.Action.BEGIN, sessionId))));

        String url = server.getUrl();
        server.stop();
        QMClient offline = newClient(url, CERTIFICATE, true);
        DBException unreachable = assertThrows(DBException.class, offline::ping);
        // With the server stopped, the I/O failure remains the cause of the DBException.
        assertInstanceOf(java.io.IOException.class, unreachable.getCause());
        // closeSession declares no DBException and returns normally here even though the server is
        // down.
        offline.closeSession(sessionId);
        // An unparsable service URL also ends as a DBException.
        assertThrows(DBException.class, () -> newClient("not a url", null, true).ping());
    }
}
