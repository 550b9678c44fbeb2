#!/usr/bin/env bash
# Builds the app and runs every test: the AAR and aapt step first, then Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/prepare-android.sh
mvn -B -ntp test "$@"
