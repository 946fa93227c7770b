#!/usr/bin/env bash
# Starts the app under Robolectric (the phone here) against the camera stand-in on a loopback address.
# Usage: ./start.sh [tap ...]   taps are view id names or visible texts (also in dialogs), or "back".
# Example: ./start.sh tv_connect btFileList
set -euo pipefail
cd "$(dirname "$0")"
IP=${DEVICE_IP:-127.0.0.5}
mvn -q -DskipTests test-compile
mvn -q dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -DexcludeTypes=aar >/dev/null
GRAPHICS=()
# the pinned native runtime has its graphics library for Linux x86_64 only
[ "$(uname -m)" = x86_64 ] && GRAPHICS=(-Drobolectric.graphicsMode=NATIVE)
exec java -Drobolectric.usePreinstrumentedJars=false -Ddevice.ip="$IP" "${GRAPHICS[@]}" -Dtaps="$*" \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  org.junit.runner.JUnitCore com.tortetec.dorrara.wificam.Launcher
