#!/usr/bin/env bash
# Starts the API stand-in (stubs/api) on a free local port, then the app in its host, Robolectric,
# pointed at it; prints what the main screen shows, and stops the stand-in.
set -eu
cd "$(dirname "$0")"
command -v aapt >/dev/null || { apt-get update && apt-get install -y aapt android-framework-res unzip; }
log=$(mktemp)
python3 stubs/api/server.py 0 > "$log" &
server=$!
trap 'kill $server' EXIT
until grep -q listening "$log"; do sleep 0.2; done
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapi.endpoint="$(sed -n 's/^listening on //p' "$log")"
