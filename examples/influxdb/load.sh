#!/bin/bash
# Writes the example data (data.lp: two measurements, tags, fields, fractional-second times) into database $1
# (default telegraf) of the InfluxDB at 127.0.0.1:${INFLUX_PORT:-8086}, with the influx client.
set -euo pipefail
DB="${1:-telegraf}"
PORT="${INFLUX_PORT:-8086}"
influx -host 127.0.0.1 -port "$PORT" -execute "DROP DATABASE \"$DB\"; CREATE DATABASE \"$DB\"; CREATE USER reader WITH PASSWORD 'reader'"
while read -r line; do
  influx -host 127.0.0.1 -port "$PORT" -database "$DB" -precision ns -execute "INSERT $line"
done < "$(dirname "$0")/data.lp"
