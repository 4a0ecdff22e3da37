#!/usr/bin/env bash
# STAND-IN for the update server: runs the given command beside Azure Blob Storage's emulator
# (azurite, on 127.0.0.1) holding the app's update; UPDATE_URL gives the command the container's URL.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund)
data=$(mktemp -d)
"$here/node_modules/.bin/azurite-blob" --blobHost 127.0.0.1 --blobPort 10000 --location "$data" --silent --skipApiVersionCheck --disableTelemetry &
pid=$!
trap 'kill $pid; wait $pid 2>/dev/null; rm -rf "$data"' EXIT
for _ in $(seq 100); do (echo > /dev/tcp/127.0.0.1/10000) 2>/dev/null && break; sleep 0.2; done
UPDATE_URL=$(node "$here/upload.js")
export UPDATE_URL
"$@"
