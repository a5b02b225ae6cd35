#!/usr/bin/env bash
# Test Cassandra 5.0.9 (cassandra-all) in its own JVM on 127.0.0.1.
# Usage: scripts/cassandra.sh start|stop|status
#   CAS_DIR  data folder (default: target/cassandra at the repository root)
#   CAS_PORT CQL port (default 9042)
# The CQL port takes plain and TLS connections (client encryption "optional"); TLS clients must show a
# certificate the server trusts. Keystores (keytool) and the client certificate/key (PEM) are made in
# CAS_DIR/ssl: truststore.jks (password "cassandra"), client.crt, client.key, wrong-truststore.jks.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DIR="${CAS_DIR:-$ROOT/target/cassandra}"
PORT="${CAS_PORT:-9042}"
PIDFILE="$DIR/cassandra.pid"

running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }

make_ssl() {
  local s="$DIR/ssl"; rm -rf "$s"; mkdir -p "$s"
  keytool -genkeypair -noprompt -alias node -keyalg RSA -keysize 2048 -validity 365 -dname "CN=127.0.0.1" \
    -ext "SAN=ip:127.0.0.1,dns:localhost" -keystore "$s/server.jks" -storetype JKS -storepass cassandra -keypass cassandra
  keytool -exportcert -rfc -alias node -keystore "$s/server.jks" -storepass cassandra -file "$s/server.crt"
  keytool -importcert -noprompt -alias node -file "$s/server.crt" -keystore "$s/truststore.jks" -storetype JKS -storepass cassandra
  # client certificate and key (PEM) for the driver, trusted by the server
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=client" -keyout "$s/client.key" -out "$s/client.crt" 2>/dev/null
  keytool -importcert -noprompt -alias client -file "$s/client.crt" -keystore "$s/server-trust.jks" -storetype JKS -storepass cassandra
  # a trust store that does not hold the server certificate
  keytool -importcert -noprompt -alias other -file "$s/client.crt" -keystore "$s/wrong-truststore.jks" -storetype JKS -storepass cassandra
}

start() {
  if running; then echo "cassandra: already running (pid $(cat "$PIDFILE"))"; return 0; fi
  mkdir -p "$DIR"
  if [ ! -f "$DIR/classpath.txt" ]; then
    mvn -B -q -f "$ROOT/scripts/cassandra/pom.xml" dependency:build-classpath -Dmdep.outputFile="$DIR/classpath.txt"
  fi
  local yaml="$DIR/cassandra.yaml"
  cat > "$yaml" <<YAML
cluster_name: test
num_tokens: 1
partitioner: org.apache.cassandra.dht.Murmur3Partitioner
commitlog_sync: periodic
commitlog_sync_period: 10000ms
commitlog_directory: $DIR/commitlog
data_file_directories: [$DIR/data]
saved_caches_directory: $DIR/saved_caches
hints_directory: $DIR/hints
cdc_raw_directory: $DIR/cdc_raw
seed_provider:
  - class_name: org.apache.cassandra.locator.SimpleSeedProvider
    parameters:
      - seeds: "127.0.0.1:7010"
listen_address: 127.0.0.1
rpc_address: 127.0.0.1
storage_port: 7010
native_transport_port: $PORT
start_native_transport: true
endpoint_snitch: SimpleSnitch
user_defined_functions_enabled: true
YAML
  [ -f "$DIR/ssl/server.jks" ] || make_ssl > "$DIR/ssl.log" 2>&1
  cat >> "$yaml" <<YAML
client_encryption_options:
  enabled: true
  optional: true
  keystore: $DIR/ssl/server.jks
  keystore_password: cassandra
  require_client_auth: true
  truststore: $DIR/ssl/server-trust.jks
  truststore_password: cassandra
YAML
  cat > "$DIR/logback.xml" <<'XML'
<configuration>
  <appender name="FILE" class="ch.qos.logback.core.FileAppender">
    <file>${cassandra.logdir}/system.log</file>
    <encoder><pattern>%-5level [%thread] %date{ISO8601} %F:%L - %msg%n</pattern></encoder>
  </appender>
  <root level="INFO"><appender-ref ref="FILE"/></root>
</configuration>
XML
  java -Xms1g -Xmx1g -Dcassandra.config="file://$yaml" -Dcassandra-foreground=yes -Dcassandra.storagedir="$DIR" \
    -Dcassandra.logdir="$DIR" -Dlogback.configurationFile="$DIR/logback.xml" -Dcassandra.jmx.local.port="${CAS_JMX_PORT:-7199}" \
    -Djava.net.preferIPv4Stack=true -Djdk.attach.allowAttachSelf=true \
    --add-exports java.base/jdk.internal.misc=ALL-UNNAMED --add-exports java.base/jdk.internal.ref=ALL-UNNAMED \
    --add-exports java.base/sun.nio.ch=ALL-UNNAMED --add-exports java.base/java.lang.ref=ALL-UNNAMED \
    --add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED \
    --add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED --add-exports java.rmi/sun.rmi.server=ALL-UNNAMED \
    --add-exports java.sql/java.sql=ALL-UNNAMED --add-exports jdk.unsupported/sun.misc=ALL-UNNAMED \
    --add-opens java.base/java.lang.module=ALL-UNNAMED --add-opens java.base/jdk.internal.loader=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.ref=ALL-UNNAMED --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.math=ALL-UNNAMED --add-opens java.base/jdk.internal.module=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
    --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.nio=ALL-UNNAMED \
    --add-opens java.base/java.util.concurrent=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED \
    --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED \
    --add-opens java.base/java.math=ALL-UNNAMED --add-opens java.base/java.lang.reflect=ALL-UNNAMED \
    --add-opens java.base/java.net=ALL-UNNAMED --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED \
    -cp "$(cat "$DIR/classpath.txt")" org.apache.cassandra.service.CassandraDaemon > "$DIR/console.log" 2>&1 &
  echo $! > "$PIDFILE"
  for _ in $(seq 1 120); do
    if port_open; then echo "cassandra: listening on 127.0.0.1:$PORT (pid $(cat "$PIDFILE"))"; return 0; fi
    running || { echo "cassandra: exited, see $DIR/console.log" >&2; tail -20 "$DIR/console.log" >&2; return 1; }
    sleep 1
  done
  echo "cassandra: not ready after 120 s" >&2; return 1
}

stop() {
  if running; then
    local pid; pid="$(cat "$PIDFILE")"; kill "$pid"
    for _ in $(seq 1 30); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "cassandra: stopped"
  fi
  rm -f "$PIDFILE"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  status) running && echo "cassandra: running (pid $(cat "$PIDFILE"))" || echo "cassandra: stopped" ;;
  *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac
