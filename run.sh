#!/bin/bash
# Builds MiM and opens it in MicroEmulator's window.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:copy-dependencies -DincludeScope=compile
exec java -cp "target/classes:target/dependency/*" org.microemu.app.Main Main.MiM
