#!/usr/bin/env bash
# Makes what the stand-in tax server (stubs/server) and the tests' JVM share: target/server.jks, the
# server's self-signed key for app-server.example (also the tests' trust store), and target/hosts,
# which points app-server.example at 127.0.0.1 (-Djdk.net.hosts.file).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
[ -f target/server.jks ] || keytool -genkeypair -keystore target/server.jks -storetype PKCS12 \
    -storepass taxserver -keypass taxserver -alias server -keyalg RSA -keysize 2048 -validity 36500 \
    -dname CN=app-server.example -ext SAN=dns:app-server.example
echo "127.0.0.1 localhost app-server.example" > target/hosts
