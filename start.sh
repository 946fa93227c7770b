#!/usr/bin/env bash
# Starts the app under Robolectric (the phone here) against the camera stand-in on a loopback address.
# Usage: [SSID=name] ./start.sh [tap ...]   each argument is one step: a view id name or a visible text
# (also in dialogs), "back", type:<text>, switch:<row text>, long:<id or text>, event:<N> or open:<Activity>=<url>.
# Example: ./start.sh tv_connect btFileList
set -euo pipefail
cd "$(dirname "$0")"
IP=${DEVICE_IP:-127.0.0.5}
mvn -q -DskipTests test-compile
mvn -q dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -DexcludeTypes=aar >/dev/null
GRAPHICS=()
# the pinned native runtime has its graphics library for Linux x86_64 only
[ "$(uname -m)" = x86_64 ] && GRAPHICS=(-Drobolectric.graphicsMode=NATIVE)
exec java -Drobolectric.usePreinstrumentedJars=false -Ddevice.ip="$IP" "${GRAPHICS[@]}" -Dssid="${SSID:-M3000_CAM}" \
  -Dtaps="$(printf '%s\n' "$@")" \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  org.junit.runner.JUnitCore com.tortetec.dorrara.wificam.Launcher
