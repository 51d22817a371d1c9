#!/bin/bash
# Builds MiM and opens it in MicroEmulator's window, with the stand-in for the gateway servlet and
# the content server (stubs/StandIn.java) as its HTTP proxy on 127.0.0.1:$PORT (default 8080).
# The stand-in reads lines "<address> <line>" typed here; Ctrl-D or Ctrl-C ends both.
# Extra arguments go to MicroEmulator (e.g. --rms memory).
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mvn -B -q compile dependency:copy-dependencies -DincludeScope=compile
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$PORT -cp "target/classes:target/dependency/*" \
    org.microemu.app.Main "$@" Main.MiM &
trap "kill $! 2>/dev/null" EXIT
java stubs/StandIn.java $PORT stubs
