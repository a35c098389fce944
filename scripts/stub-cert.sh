#!/bin/bash
# Makes the stub server's certificate for the three wallpaper hosts and a trust store holding it,
# under target/stub-server; kept when present.
set -euo pipefail
dir=target/stub-server
password=changeit
[ -f "$dir/truststore.jks" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/server.cer"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=wallpapers.example" -ext "SAN=dns:wallpapers-admin.example,dns:media-server.example,dns:wallpapers.example" \
    -storetype PKCS12 -keystore "$dir/server.p12" -storepass "$password" -keypass "$password" 2>/dev/null
keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass "$password" -file "$dir/server.cer" 2>/dev/null
keytool -importcert -noprompt -alias server -file "$dir/server.cer" -keystore "$dir/truststore.jks.tmp" \
    -storetype JKS -storepass "$password" 2>/dev/null
mv "$dir/truststore.jks.tmp" "$dir/truststore.jks"
