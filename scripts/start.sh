#!/usr/bin/env bash
# Starts the app under its host Robolectric against the stand-in servers; prints the screen's text
# and writes target/start-screen.png.   usage: scripts/start.sh [lol://feed?id=ID]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile -DskipTests
mvn -q -B exec:exec -Dexec.classpathScope=test -Dexec.executable=java \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true --add-opens java.base/java.lang.ref=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED -cp %classpath com.evtetec.fun.start.AppStart ${1:-}"
