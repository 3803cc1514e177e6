#!/bin/sh
# Starts the stand-in backend on 127.0.0.1:8080 unless it is already answering, then runs the app
# under Robolectric from its launcher activity (src/test/java/com/renverex/StartApp.java).
set -e
cd "$(dirname "$0")"
export RENVEREX_API_URL=http://127.0.0.1:8080/
mkdir -p target
if ! curl -s -o /dev/null -X POST -d '{}' "${RENVEREX_API_URL}get_settings.php"; then
  stubs/run.sh 8080 > target/backend.log 2>&1 &
  for i in $(seq 60); do curl -s -o /dev/null -X POST -d '{}' "${RENVEREX_API_URL}get_settings.php" && break; sleep 1; done
fi
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
