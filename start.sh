#!/usr/bin/env bash
# The start: builds, then runs the app in its host, Robolectric, with the stand-ins, and prints the screen.
# Commands on standard input drive it (see src/test/java/ru/ixrevia/fitnicely/StartApp.java).
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" org.junit.runner.JUnitCore ru.ixrevia.fitnicely.StartApp
