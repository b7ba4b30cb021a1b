#!/usr/bin/env bash
# Usage (from the repo root): bash stubs/run.sh <command...>
# Runs <command> while stubs/standin.py serves ports 80 and 443; exits with the command's status.
S="$(cd "$(dirname "$0")" && pwd)"; K="$S/.keys"
if [ ! -f "$K/trust.p12" ]; then
  mkdir -p "$K" && rm -f "$K"/*
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout "$K/key.pem" -out "$K/cert.pem" \
    -subj /CN=api.backend.example -addext subjectAltName=DNS:api.backend.example 2>/dev/null &&
  keytool -importcert -noprompt -storetype PKCS12 -alias standin -file "$K/cert.pem" \
    -keystore "$K/trust.p12" -storepass changeit >/dev/null 2>&1 || { echo "run.sh: key setup failed" >&2; exit 1; }
fi
mkdir -p "${STUB_DATA:-$S/.data}"
python3 "$S/standin.py" "$K/cert.pem" "$K/key.pem" 2>>"${STUB_DATA:-$S/.data}/standin.log" &
PID=$!
trap 'kill $PID 2>/dev/null; wait $PID 2>/dev/null' EXIT
trap 'exit 143' INT TERM
for i in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/80 && exec 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $PID 2>/dev/null && [ $i -lt 50 ] || { echo "run.sh: stand-in did not start" >&2; exit 1; }
  sleep 0.2
done
"$@"
