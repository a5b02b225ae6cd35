#!/bin/bash
# Starts the program: assembles the Eclipse runtime (runtime/target/eclipse) if it is not there yet, then runs
# the application, under xvfb-run when there is no display. Arguments go to the application (-license <file>).
# RENRITOR_WORKSPACE: the workspace folder (default runtime/target/workspace).
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
E=$ROOT/runtime/target/eclipse
if [ ! -f "$E/configuration/config.ini" ] || [ ! -f "$E/boot/com/renritor/runtime/Boot.class" ]; then
  (cd "$ROOT" && mvn -B -q -DskipTests package -pl runtime -am)
fi
export NO_AT_BRIDGE=1
CMD=(java -cp "$E/plugins/org.eclipse.osgi.jar:$E/boot" com.renritor.runtime.Boot -clean -consoleLog
     -configuration "$E/configuration" -data "${RENRITOR_WORKSPACE:-$ROOT/runtime/target/workspace}" "$@")
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "${CMD[@]}"
fi
exec "${CMD[@]}"
