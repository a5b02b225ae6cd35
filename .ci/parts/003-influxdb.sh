# InfluxDB 1.x for the 003/004 tests (sourced by .ci/run): Debian's influxdb, started on 127.0.0.1:8086.
apt-get install -y --no-install-recommends influxdb influxdb-client curl
bash scripts/influxdb.sh start
