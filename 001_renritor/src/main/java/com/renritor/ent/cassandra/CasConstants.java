/*
 * Holds the string keys and labels the Cassandra plugin shares: an options category name, an SSL
 * handler id, truststore and client certificate property names, timeout keys, socket tuning keys
 * and a help reference for TCP options. Other code looks settings up by these exact strings, so
 * changing a value changes which stored setting is found.
 */
package com.renritor.ent.cassandra;

/**
 * Cas plugin constants
 */
public class CasConstants {

    public static final String CAT_OPTIONS = "Options";

    public static final String HANDLER_SSL = "cassandra_ssl";
    public static final String PROP_USE_SSL = "@dbeaver-ssl@";
    public static final String PROP_SSL_TRUSTSTORE = "ssl.trustStore";
    public static final String PROP_SSL_TRUSTSTORE_PASSWORD = "ssl.trustStorePassword";

    /**
     * Keys wrapped in @ markers, like the SSL switch above, are compared as whole strings, so
     * their exact spelling must be kept.
     */
    public static final String PROP_CONNECT_TIMEOUT = "@dbeaver-cas.timeout.connect@";
    public static final String PROP_READ_TIMEOUT = "@dbeaver-cas.timeout.read@";
    public static final String PROP_KEEP_ALIVE = "@dbeaver-cas.net.keepAlive@";
    public static final String PROP_REUSE_ADDRESS = "@dbeaver-cas.net.reuseAddr@";
    public static final String PROP_RECEIVE_BUFFER_SIZE = "@dbeaver-cas.net.receiveBufferSize@";
    public static final String PROP_SEND_BUFFER_SIZE = "@dbeaver-cas.net.sendBufferSize@";
    public static final String PROP_SO_LINGER = "@dbeaver-cas.net.soLinger@";
    public static final String PROP_TCP_NO_DELAY = "@dbeaver-cas.net.tcpNoDelay@";

    public static final String PROP_SSL_CLIENT_CERT = "ssl.client.cert";
    public static final String PROP_SSL_CLIENT_KEY = "ssl.client.key";

    public static final String TCP_OPTIONS_HELP_URL = "https://docs.datastax.com/en/developer/java-driver/3.1/manual/socket_options/";
}
