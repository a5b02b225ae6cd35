#!/bin/bash
# Starts or stops a local InfluxDB 1.x (Debian's influxd) on 127.0.0.1 with its data under target/influxdb.
#   scripts/influxdb.sh start|stop
# INFLUX_PORT (HTTP API, default 8086) and INFLUX_RPC_PORT (backup/restore RPC, default 8088) move it.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DIR="$ROOT/target/influxdb"
PORT="${INFLUX_PORT:-8086}"
PIDFILE="$DIR/influxd.pid"

ping_ok() { curl -sf -o /dev/null "http://127.0.0.1:$PORT/ping"; }

case "${1:-}" in
  start)
    if ping_ok; then echo "InfluxDB already answers on 127.0.0.1:$PORT"; exit 0; fi
    mkdir -p "$DIR"
    INFLUXDB_REPORTING_DISABLED=true \
    INFLUXDB_BIND_ADDRESS="127.0.0.1:${INFLUX_RPC_PORT:-8088}" \
    INFLUXDB_HTTP_BIND_ADDRESS="127.0.0.1:$PORT" \
    INFLUXDB_META_DIR="$DIR/meta" INFLUXDB_DATA_DIR="$DIR/data" INFLUXDB_DATA_WAL_DIR="$DIR/wal" \
      nohup influxd run > "$DIR/influxd.log" 2>&1 &
    echo $! > "$PIDFILE"
    for _ in $(seq 1 60); do
      if ping_ok; then echo "InfluxDB ready on 127.0.0.1:$PORT (pid $(cat "$PIDFILE"))"; exit 0; fi
      sleep 0.5
    done
    echo "InfluxDB did not answer on 127.0.0.1:$PORT; see $DIR/influxd.log" >&2
    exit 1
    ;;
  stop)
    if [ -f "$PIDFILE" ]; then kill "$(cat "$PIDFILE")" 2>/dev/null || true; rm -f "$PIDFILE"; fi
    ;;
  *)
    echo "usage: $0 start|stop" >&2; exit 2
    ;;
esac
