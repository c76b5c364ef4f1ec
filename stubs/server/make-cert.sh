#!/bin/sh
# Makes, once, the certificate of the stand-in server (server.py), which stands in for the https
# hosts of the app's backend: DIR/cert.pem + DIR/key.pem for the server and DIR/trust.p12
# (password changeit) for the test JVM's trust store. Usage: make-cert.sh DIR
set -e
DIR=$1
[ -f "$DIR/trust.p12" ] && exit 0
mkdir -p "$DIR"
HOSTS="api.example finance.example finance-host.example finance-backend.example app.example images.example news.example news-server.example banner-host.example bank.example update.example"
SAN=$(for h in $HOSTS; do printf 'DNS:%s,' "$h"; done)
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=api.example" \
	-addext "subjectAltName=${SAN%,}" -keyout "$DIR/key.pem" -out "$DIR/cert.pem" 2>/dev/null
rm -f "$DIR/trust.p12.tmp"
keytool -importcert -noprompt -alias stub-server -file "$DIR/cert.pem" -keystore "$DIR/trust.p12.tmp" \
	-storetype PKCS12 -storepass changeit >/dev/null 2>&1
mv "$DIR/trust.p12.tmp" "$DIR/trust.p12"
