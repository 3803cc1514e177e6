#!/usr/bin/env bash
# Starts the stand-in for the app's backend (the real server cannot be had here) on 127.0.0.1.
# Usage: stubs/run.sh [port]        (default port 8080; the app's default base URL is http://127.0.0.1:8080/)
set -euo pipefail
STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(dirname "$STUBS")"
PORT="${1:-8080}"
GSON_VERSION=2.11.0
REPO="${MAVEN_REPO:-$HOME/.m2/repository}"
JAR="$REPO/com/google/code/gson/gson/$GSON_VERSION/gson-$GSON_VERSION.jar"
if [ ! -f "$JAR" ]; then
  mvn -q dependency:get -Dartifact=com.google.code.gson:gson:$GSON_VERSION
fi
OUT="$ROOT/target/stubs-classes"
rm -rf "$OUT"
mkdir -p "$OUT"
javac --release 17 -encoding UTF-8 -cp "$JAR" -d "$OUT" $(find "$STUBS/java" -name '*.java')
exec java -cp "$OUT:$JAR" stubs.BackendServer "$PORT" "$STUBS/data.json"
