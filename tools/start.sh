#!/usr/bin/env bash
# Starts the app under Robolectric as a user does and draws its screen to target/start/<Activity>.png.
# Usage: bash tools/start.sh [fully.qualified.ActivityClass]
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/prepare-android.sh
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.activity="${1:-}"
