/*
 * Sends query manager calls to a remote service over HTTP. Each QMService and QMEventManager
 * method maps to one endpoint under the queries path and passes the request to helpers inherited
 * from AbstractRemoteClient. The constructor adds an auth interceptor and a trusted-service
 * interceptor built from the configuration. It then installs a Gson with adapters for the
 * query-manager meta types, which the calls use when writing bodies and reading responses. Query
 * history cursors come back as RemoteQMCursor objects that hold one fetched batch of events.
 */
package com.renritor.ee.qm.client;

import com.renritor.model.qm.QMEventManager;
import com.renritor.model.qm.QMService;
import com.renritor.model.qm.serializer.QMNestedConnectionInfoSerializer;
import com.renritor.model.qm.serializer.QMTypeAdapter;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.BodyConverter;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPConnectionInformation;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMMetaEvent;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem;
import org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMQueryFilter;
import org.jkiss.dbeaver.model.qm.meta.QMMObject;
import org.jkiss.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.GsonUtils;

public class QMClient extends AbstractRemoteClient implements QMService, QMEventManager {

    /**
     * Leading path segment shared by every endpoint this client calls.
     */
    private static final String QUERIES = "queries";

    public QMClient(QMClientConfiguration clientConfiguration) {
        // Interceptors are passed in this list order: the auth interceptor gets the session
        // refresh function and the credentials provider, and the trusted-service interceptor gets
        // the DC certificate.
        super(clientConfiguration.getApiUrl(), List.of(
            new DCAuthInterceptor(clientConfiguration.getRefreshSMSessionFunction(), clientConfiguration.getCredentialsProvider()),
            new DCTrustedServiceInterceptor(clientConfiguration.getDcCertificate())));
        // Gson is assigned after super(...), so requests and responses of this client go through
        // these adapters; QMMTransactionInfo and QMMStatementExecuteInfo use the same serializer
        // class, each with its own instance.
        gson = GsonUtils.gsonBuilder()
            .registerTypeAdapter(QMMObject.class, new QMTypeAdapter())
            .registerTypeAdapter(QMMTransactionInfo.class, new QMNestedConnectionInfoSerializer())
            .registerTypeAdapter(QMMStatementExecuteInfo.class, new QMNestedConnectionInfoSerializer())
            .create();
    }

    @Override
    public void saveEvents(List<QMMetaEvent> events) throws DBException {
        // Builds the POST explicitly with an empty query-parameter map and a JSON body converter,
        // then executes it expecting no response body.
        Request request = buildPostRequest(buildEndpointUrl(QUERIES, "saveEvent"), Map.of(), events, BodyConverter.JSON);
        executeRequest(request, Void.class);
    }

    @Override
    public String openSession(@NotNull QMSessionInfo sessionInfo) throws DBException {
        // The session info is posted as the body, and the response is read as a plain String and
        // returned to the caller.
        return executePostRequest(buildEndpointUrl(QUERIES, "openSession"), sessionInfo, String.class);
    }

    @Override
    public void closeSession(@NotNull String appSessionId) {
        // The session id is appended as an extra path segment. Any exception from the call is
        // caught and dropped, so closing never reports a failure to the caller.
        try {
            executeGetRequest(buildEndpointUrl(QUERIES, "closeSession", appSessionId), Void.class);
        } catch (Exception ignored) {
        }
    }

    @NotNull
    @Override
    public QMEventCursor getAdminQueryHistoryCursor(@NotNull QMAdminCursorFilter cursorFilter) throws DBException {
        // The admin and supervisor cursors take the same filter type and differ only in endpoint;
        // the response is read as a RemoteQMCursor holding the events it carries.
        return executePostRequest(buildEndpointUrl(QUERIES, "getAdminQueryCursor"), cursorFilter, RemoteQMCursor.class);
    }

    @NotNull
    @Override
    public QMEventCursor getSupervisorQueryHistoryCursor(@NotNull QMAdminCursorFilter cursorFilter) throws DBException {
        return executePostRequest(buildEndpointUrl(QUERIES, "getSupervisorHistoryCursor"), cursorFilter, RemoteQMCursor.class);
    }

    @NotNull
    @Override
    public Collection<String> getQueryFilterHistory(@Nullable String sessionId, @NotNull String query) throws DBException {
        // Only the query string is sent as a parameter; a parameterized List<String> type is
        // passed so the JSON array is read into a typed list.
        return executeGetRequest(buildEndpointUrl(QUERIES, "queryFilterHistory"), Map.of("query", query),
            TypeToken.getParameterized(List.class, String.class).getType());
    }

    @Override
    public void saveQueryFilterValue(@NotNull String sessionId, @NotNull QMQueryFilter queryFilter) throws DBException {
        // Save and delete use the same endpoint path and differ only by HTTP method, PUT here and
        // DELETE below, each sending the session id as a parameter and the filter as the body.
        executePutRequest(buildEndpointUrl(QUERIES, "queryFilterValue"), Map.of("sessionId", sessionId), queryFilter, Void.class);
    }

    @Override
    public void deleteQueryFilterValue(@NotNull String sessionId, @NotNull QMQueryFilter queryFilter) throws DBException {
        executeDeleteRequest(buildEndpointUrl(QUERIES, "queryFilterValue"), Map.of("sessionId", sessionId), queryFilter, Void.class);
    }

    @NotNull
    @Override
    public QMEventCursor getQueryHistoryCursor(@NotNull QMCursorFilter cursorFilter) throws DBException {
        return executePostRequest(buildEndpointUrl(QUERIES, "getQueryCursor"), cursorFilter, RemoteQMCursor.class);
    }

    @Override
    public List<QMTranslationHistoryItem> readSmartCompletionHistory(@NotNull String sessionId, @NotNull String dataSourceId,
                                                                     @NotNull String logicalDataSourceName, @Nullable String currentCatalog,
                                                                     @Nullable String currentSchema, int maxCount) throws DBException {
        // Map.of rejects null values, so the nullable catalog and schema go through
        // CommonUtils.notEmpty, which turns null into an empty string; for example, a null
        // currentSchema is sent as an empty currentSchema value. maxCount is boxed into the map as
        // an Integer.
        return executeGetRequest(buildEndpointUrl(QUERIES, "readSmartCompletionHistory"),
            Map.of("sessionId", sessionId,
                "dataSourceId", dataSourceId,
                "logicalDataSourceName", logicalDataSourceName,
                "currentCatalog", CommonUtils.notEmpty(currentCatalog),
                "currentSchema", CommonUtils.notEmpty(currentSchema),
                "maxCount", maxCount),
            TypeToken.getParameterized(List.class, QMTranslationHistoryItem.class).getType());
    }

    @Override
    public void saveSmartCompletionHistory(@NotNull String sessionId, @NotNull String dataSourceId,
                                           @NotNull String logicalDataSourceName, @Nullable String currentCatalog,
                                           @Nullable String currentSchema, @NotNull String naturalText,
                                           @NotNull String sqlText) throws DBException {

        // Context fields travel as parameters with the same null handling as the read call, while
        // sqlText is sent as the request body and the String response is discarded. naturalText
        // goes under the key natualText.
        executePostRequest(buildEndpointUrl(QUERIES, "saveSmartCompletionHistory"),
            Map.of("sessionId", sessionId,
                "dataSourceId", dataSourceId,
                "logicalDataSourceName", logicalDataSourceName,
                "currentCatalog", CommonUtils.notEmpty(currentCatalog),
                "currentSchema", CommonUtils.notEmpty(currentSchema),
                "natualText", naturalText),
            sqlText, String.class);
    }

    @Override
    public String ping() throws DBException {
        // Returns the server's reply body as a String; a failed request surfaces as DBException.
        return executeGetRequest(buildEndpointUrl(QUERIES, "ping"), String.class);
    }

    //=================================================
    //
    //              Database information
    //
    //=================================================

    @NotNull
    public DBPConnectionInformation getInternalDatabaseInformation() throws DBException {
        // Reads the server's description of its internal database connection into a
        // DBPConnectionInformation.
        return executeGetRequest(buildEndpointUrl(QUERIES, "databaseInfo"), DBPConnectionInformation.class);
    }
}
