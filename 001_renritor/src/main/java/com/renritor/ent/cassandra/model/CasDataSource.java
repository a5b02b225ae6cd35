/*
 * Opens and owns one Cassandra connection. The constructor builds a driver Cluster from the
 * connection settings, including socket options and an optional SSL context, and then opens the
 * main execution context on it. Isolated contexts open further sessions on the same Cluster.
 * Keyspace wrappers are cached by name, and each lookup is checked against the cluster's live
 * schema metadata. Data type wrappers are created once, one per driver type name. shutdown closes
 * the main session first and then the Cluster.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.RemoteEndpointAwareNettySSLOptions;
import com.datastax.driver.core.SocketOptions;
import com.renritor.ee.cassandra.model.CasCQLDialect;
import com.renritor.ent.cassandra.CasConstants;
import com.renritor.ent.cassandra.data.handlers.CasValueHandlerProvider;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManagerFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDataSource;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

/**
 * Cassandra connection: one driver Cluster, the main execution context, data types and keyspaces.
 */
public class CasDataSource implements SQLDataSource, DBSInstance, IAdaptable {

    private final DBPDataSourceContainer container;
    private final Cluster cluster;
    private final CasExecutionContext executionContext;
    /**
     * Filled once in the constructor with one entry per DataType.Name and never changed after
     * that. getLocalDataTypes returns this list itself, not a copy.
     */
    private final List<CasDataType> dataTypes = new ArrayList<>();
    /**
     * Keyspace wrappers cached by name. A LinkedHashMap keeps them in the order they were first
     * looked up. Access goes only through the synchronized keyspace methods.
     */
    private final Map<String, CasKeyspace> keyspaces = new LinkedHashMap<>();
    private final CasValueHandlerProvider valueHandlerProvider = new CasValueHandlerProvider();

    /**
     * The data types are built before anything can fail. Any exception from building the Cluster
     * is wrapped in a DBCException so callers see a platform error. The connection is not usable
     * until the main context's connect succeeds, and that call throws its own DBCException on
     * failure.
     */
    public CasDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        this.container = container;
        for (DataType.Name name : DataType.Name.values()) {
            dataTypes.add(new CasDataType(this, name));
        }
        try {
            this.cluster = buildCluster(container.getActualConnectionConfiguration());
        } catch (Exception e) {
            throw new DBCException(e, this);
        }
        this.executionContext = new CasExecutionContext(this, "Main Cassandra connection");
        executionContext.connect(monitor);
    }

    /**
     * Each optional setting is applied only when it is present and meaningful, so the driver keeps
     * its own default for anything left unset. The port falls back to 9042 when none is
     * configured.
     */
    private static Cluster buildCluster(DBPConnectionConfiguration cfg) throws Exception {
        Cluster.Builder builder = Cluster.builder()
            .addContactPoint(cfg.getHostName())
            .withPort(CommonUtils.toInt(cfg.getHostPort(), 9042));
        // Credentials are set only when a user name is given. A missing password is sent as an
        // empty string instead of null.
        if (!CommonUtils.isEmpty(cfg.getUserName())) {
            builder.withCredentials(cfg.getUserName(), CommonUtils.notEmpty(cfg.getUserPassword()));
        }
        SocketOptions so = new SocketOptions();
        // For numeric options, zero or an absent value means "not set". For example, a
        // connect-timeout property of "5000" gives a 5000 ms timeout, while "0" leaves the driver
        // default in place.
        int connectTimeout = CommonUtils.toInt(cfg.getProviderProperty(CasConstants.PROP_CONNECT_TIMEOUT), 0);
        if (connectTimeout > 0) so.setConnectTimeoutMillis(connectTimeout);
        int readTimeout = CommonUtils.toInt(cfg.getProviderProperty(CasConstants.PROP_READ_TIMEOUT), 0);
        if (readTimeout > 0) so.setReadTimeoutMillis(readTimeout);
        // Boolean options are applied only when the property has text, so an absent value does not
        // force false.
        String keepAlive = cfg.getProviderProperty(CasConstants.PROP_KEEP_ALIVE);
        if (!CommonUtils.isEmpty(keepAlive)) so.setKeepAlive(CommonUtils.toBoolean(keepAlive));
        String reuseAddress = cfg.getProviderProperty(CasConstants.PROP_REUSE_ADDRESS);
        if (!CommonUtils.isEmpty(reuseAddress)) so.setReuseAddress(CommonUtils.toBoolean(reuseAddress));
        int receiveBuffer = CommonUtils.toInt(cfg.getProviderProperty(CasConstants.PROP_RECEIVE_BUFFER_SIZE), 0);
        if (receiveBuffer > 0) so.setReceiveBufferSize(receiveBuffer);
        int sendBuffer = CommonUtils.toInt(cfg.getProviderProperty(CasConstants.PROP_SEND_BUFFER_SIZE), 0);
        if (sendBuffer > 0) so.setSendBufferSize(sendBuffer);
        // SO_LINGER defaults to -1 instead of 0, because 0 is itself a valid linger value. Any
        // value of 0 or more is applied.
        int soLinger = CommonUtils.toInt(cfg.getProviderProperty(CasConstants.PROP_SO_LINGER), -1);
        if (soLinger >= 0) so.setSoLinger(soLinger);
        String tcpNoDelay = cfg.getProviderProperty(CasConstants.PROP_TCP_NO_DELAY);
        if (!CommonUtils.isEmpty(tcpNoDelay)) so.setTcpNoDelay(CommonUtils.toBoolean(tcpNoDelay));
        builder.withSocketOptions(so);

        // SSL is used only when the SSL handler exists and is enabled. Its properties feed
        // buildSslContext.
        DBWHandlerConfiguration ssl = cfg.getHandler(CasConstants.HANDLER_SSL);
        if (ssl != null && ssl.isEnabled()) {
            builder.withSSL(new RemoteEndpointAwareNettySSLOptions(buildSslContext(ssl.getProperties())));
        }
        return builder.build();
    }

    /**
     * Builds a client-side Netty context. The trust store and the client key pair are each
     * optional and are configured independently of each other.
     */
    private static SslContext buildSslContext(Map<String, String> props) throws Exception {
        SslContextBuilder ssl = SslContextBuilder.forClient();
        // The trust store file is read with the JVM's default KeyStore type and becomes the trust
        // manager. Without it, no trust manager is set on the builder.
        String trustStore = props.get(CasConstants.PROP_SSL_TRUSTSTORE);
        if (!CommonUtils.isEmpty(trustStore)) {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream is = new FileInputStream(trustStore)) {
                String password = props.get(CasConstants.PROP_SSL_TRUSTSTORE_PASSWORD);
                // An empty password is passed as null, so the store is loaded without an integrity
                // check rather than with an empty password.
                ks.load(is, CommonUtils.isEmpty(password) ? null : password.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            ssl.trustManager(tmf);
        }
        String clientCert = props.get(CasConstants.PROP_SSL_CLIENT_CERT);
        String clientKey = props.get(CasConstants.PROP_SSL_CLIENT_KEY);
        // Client authentication needs both files. If only one of the certificate and the key is
        // given, the key manager is not set.
        if (!CommonUtils.isEmpty(clientCert) && !CommonUtils.isEmpty(clientKey)) {
            ssl.keyManager(new File(clientCert), new File(clientKey));
        }
        return ssl.build();
    }

    public Cluster getCluster() {
        return cluster;
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return CasCQLDialect.INSTANCE;
    }

    /**
     * Ignores the meta flag. Metadata and user work both run on the single main context.
     */
    @Override
    public CasExecutionContext getDefaultContext(boolean meta) {
        return executionContext;
    }

    @Override
    public CasExecutionContext[] getAllContexts() {
        return new CasExecutionContext[] {executionContext};
    }

    /**
     * Each isolated context opens its own driver session on the shared Cluster. It is not tracked
     * here, so the caller must close it; shutdown closes only the main context.
     */
    @Override
    public CasExecutionContext openIsolatedContext(DBRProgressMonitor monitor, String purpose) throws DBException {
        CasExecutionContext context = new CasExecutionContext(this, purpose);
        context.connect(monitor);
        return context;
    }

    /**
     * The session is closed before the Cluster that created it.
     */
    @Override
    public void shutdown(DBRProgressMonitor monitor) {
        executionContext.close();
        cluster.close();
    }

    @Override
    public DBPDataSourceInfo getInfo() {
        return null;
    }

    @Override
    public Object getDataSourceFeature(String featureId) {
        return null;
    }

    @Override
    public void initialize(DBRProgressMonitor monitor) {
    }

    @Override
    public DBSInstance getDefaultInstance() {
        return this;
    }

    @Override
    public Collection<? extends DBSInstance> getAvailableInstances() {
        return Collections.singletonList(this);
    }

    /**
     * Only the value handler provider is offered as an adapter. Every other class returns null.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == DBDValueHandlerProvider.class) {
            return adapter.cast(valueHandlerProvider);
        }
        return null;
    }

    public List<CasDataType> getLocalDataTypes() {
        return dataTypes;
    }

    /**
     * Linear search by name, ignoring case. For example, "TEXT" finds the "text" type. Returns
     * null when no name matches.
     */
    public CasDataType getLocalDataType(String typeName) {
        for (CasDataType dataType : dataTypes) {
            if (dataType.getName().equalsIgnoreCase(typeName)) {
                return dataType;
            }
        }
        return null;
    }

    /**
     * The list follows the cluster's current metadata, but each entry comes through getKeyspace,
     * so a keyspace seen before returns its cached wrapper.
     */
    public synchronized List<CasKeyspace> getKeyspaces() {
        List<CasKeyspace> result = new ArrayList<>();
        for (KeyspaceMetadata ks : cluster.getMetadata().getKeyspaces()) {
            result.add(getKeyspace(ks.getName()));
        }
        return result;
    }

    /**
     * A keyspace that is no longer in the cluster metadata is removed from the cache and reported
     * as null. A later lookup after it is recreated builds a new wrapper.
     */
    public synchronized CasKeyspace getKeyspace(String name) {
        if (cluster.getMetadata().getKeyspace(name) == null) {
            keyspaces.remove(name);
            return null;
        }
        return keyspaces.computeIfAbsent(name, n -> new CasKeyspace(this, n));
    }

    @NotNull
    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public CasDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
