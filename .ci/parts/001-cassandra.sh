# Sourced by .ci/run: starts the test Cassandra (001_renritor) on 127.0.0.1:9042 and stops it when the run ends.
# Needs Java 17 and Maven (as the build does), keytool and openssl for the TLS keystores.
command -v openssl >/dev/null || { apt-get update -qq && apt-get install -y -qq openssl; }
CAS_ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
bash "$CAS_ROOT/scripts/cassandra.sh" start || return 1
__cas_prev_exit_trap="$(trap -p EXIT | sed -E "s/^trap -- '(.*)' EXIT$/\1/")"
trap "${__cas_prev_exit_trap:+$__cas_prev_exit_trap; }bash '$CAS_ROOT/scripts/cassandra.sh' stop" EXIT
