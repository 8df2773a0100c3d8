#!/usr/bin/env bash
# Starts the farm's XML service stand-in (port 8090), the SSL relay stand-in (port 8443),
# both from stubs/farm, and the portal in Jetty (port 8080), pointing at each other
# through src/main/resources/NFuse.properties. Ctrl-C stops all three.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile
java -cp target/classes farm.FarmXmlService 8090 stubs/farm/farm.txt &
java -cp target/classes farm.SslRelay 8443 stubs/farm/relay.p12 relaypass &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
mvn -B jetty:run
