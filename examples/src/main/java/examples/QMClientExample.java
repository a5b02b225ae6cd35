/*
 * Exercises the query-manager client end to end. main takes a service URL and token from the
 * arguments or from a local stub server, and builds a QMClient whose credentials and refresh hooks
 * share one AtomicReference. It then calls the client in session order: ping, open session, save
 * events, read three history cursors, use the query-filter and smart-completion histories, expire
 * the token, read the database info and close the session. A DBException stops the sequence and
 * prints its message, and a started stub server is stopped in the finally block.
 */
package examples;

import com.renritor.ee.qm.client.QMClient;
import com.renritor.ee.qm.client.QMClientConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMMetaEvent;
import org.jkiss.dbeaver.model.qm.QMMetaEventEntity;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMQueryFilter;
import org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo;
import stubs.qm.QMServer;

/**
 * 006_client: calls every remote method of QMClient against the query-manager service.
 * Arguments: [serviceUrl token]; without them it starts the service replacement (stubs.qm.QMServer) on 127.0.0.1.
 */
public class QMClientExample {

    public static void main(String[] args) throws Exception {
        QMServer server = null;
        String url;
        // Shared by the credentials provider and the refresh hook, so a refreshed token is the one
        // the next request sends.
        AtomicReference<String> token = new AtomicReference<>();
        // An external service needs both URL and token; with fewer arguments a stub is started,
        // and both come from it.
        if (args.length >= 2) {
            url = args[0];
            token.set(args[1]);
        } else {
            server = new QMServer(0, null, 3_600_000);
            server.start();
            url = server.getUrl();
            // The stub issues the token itself, so the run needs no external service.
            token.set(server.issueToken());
        }
        // The host's security-manager session: it hands out the token and renews it when the service refuses it.
        QMClient client = new QMClient(QMClientConfiguration.builder()
            .setApiUrl(url)
            .setCredentialsProvider(token::get)
            .setRefreshSMSessionFunction(() -> token.set(refreshToken(url, token.get())))
            .setApplicationId("qm-example")
            .build());
        try {
            System.out.println("ping: " + client.ping());
            // The session id returned here is passed to every later event, filter and history
            // call.
            String sessionId = client.openSession(new QMSessionInfo(System.getProperty("user.name")));
            System.out.println("session: " + sessionId);

            // Both statements below reference transaction 2 on connection 1 and carry ids 3 and 4,
            // which print reports back for statement events.
            QMMConnectionInfo connection = new QMMConnectionInfo(1, "postgres-local", "Local PostgreSQL");
            QMMTransactionInfo transaction = new QMMTransactionInfo(2, connection);
            // One BEGIN event for the connection and two END events for statements, all tagged
            // with the session id.
            client.saveEvents(List.of(
                new QMMetaEvent(connection, QMMetaEvent.Action.BEGIN, sessionId),
                new QMMetaEvent(new QMMStatementExecuteInfo(3, connection, transaction, "select * from orders"), QMMetaEvent.Action.END, sessionId),
                new QMMetaEvent(new QMMStatementExecuteInfo(4, connection, transaction, "delete from carts"), QMMetaEvent.Action.END, sessionId)));
            print("query cursor, filter 'orders'", client.getQueryHistoryCursor(new QMCursorFilter(sessionId, new QMQueryFilter("orders"), 0)));
            print("admin cursor, 2 of all", client.getAdminQueryHistoryCursor(new QMAdminCursorFilter(sessionId, null, 2, List.of())));
            print("supervisor cursor", client.getSupervisorQueryHistoryCursor(new QMAdminCursorFilter(sessionId, new QMQueryFilter("carts"), 0, List.of())));

            client.saveQueryFilterValue(sessionId, new QMQueryFilter("orders"));
            client.saveQueryFilterValue(sessionId, new QMQueryFilter("carts"));
            // Lists the saved filter values for the prefix "or"; after "orders" is deleted, the
            // empty prefix is used to list what remains.
            System.out.println("filter history 'or': " + client.getQueryFilterHistory(sessionId, "or"));
            client.deleteQueryFilterValue(sessionId, new QMQueryFilter("orders"));
            System.out.println("filter history after delete: " + client.getQueryFilterHistory(sessionId, ""));

            client.saveSmartCompletionHistory(sessionId, "postgres-local", "Local PostgreSQL", null, "public",
                "all orders", "select * from orders");
            client.readSmartCompletionHistory(sessionId, "postgres-local", "Local PostgreSQL", null, "public", 10)
                .forEach(item -> System.out.println("completion history: " + item.getNaturalText() + " -> " + item.getSqlText()));

            // The token can be expired on purpose only with the stub; the following ping then
            // exercises the refresh hook wired into the client.
            if (server != null) {
                server.expireToken(token.get());
                System.out.println("token expired; ping: " + client.ping() + " (token refreshed)");
            }
            System.out.println("database info: " + client.getInternalDatabaseInformation());
            client.closeSession(sessionId);
            System.out.println("session closed");
        } catch (DBException e) {
            System.out.println("error: " + e.getMessage());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * Prints the total, then walks the cursor with a null monitor. Statement events show the
     * query, the connection's container name and the transaction id, and any other event shows
     * only its object's class name.
     */
    private static void print(String title, QMEventCursor cursor) throws DBException {
        System.out.println(title + ": " + cursor.getTotalSize() + " in all");
        while (cursor.hasNextEvent(null)) {
            QMMetaEventEntity event = cursor.nextEvent(null);
            if (event.getObject() instanceof QMMStatementExecuteInfo statement) {
                System.out.println("  #" + event.getId() + " " + event.getAction() + " '" + statement.getQueryString() + "' on "
                    + statement.getConnection().getContainerName() + ", transaction " + statement.getTransaction().getObjectId());
            } else {
                System.out.println("  #" + event.getId() + " " + event.getAction() + " " + event.getObject().getClass().getSimpleName());
            }
        }
    }

    // Stands for the host's security-manager session refresh: trades the refused token for a new one.
    private static String refreshToken(String url, String oldToken) throws DBException {
        try {
            // Posts the old token as a Bearer header to the /sm/refresh path under the service
            // URL.
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "/sm/refresh").openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + oldToken);
            // Any status other than 200 fails the refresh, with the status in the message.
            if (connection.getResponseCode() != 200) {
                throw new DBException("Token refresh failed: HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                // The body is read as UTF-8 and every double quote is removed, so a JSON string
                // body "abc" becomes abc.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"", "");
            }
        } catch (IOException e) {
            // I/O failures are wrapped, so the refresh hook only throws DBException.
            throw new DBException("Token refresh failed", e);
        }
    }
}
