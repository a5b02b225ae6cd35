#!/bin/bash
# Starts the query-manager service replacement (stubs.qm.QMServer) on 127.0.0.1 in the foreground.
# Usage: scripts/qm-server.sh [port [certificate]]   (port 0 or none: a free port). It prints its URL and a token.
cd "$(dirname "$0")/.." || exit 1
exec mvn -q -B -pl stubs compile exec:java -Dexec.mainClass=stubs.qm.QMServer -Dexec.args="$*"
