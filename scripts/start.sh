#!/bin/bash
# start.sh WORKSPACE [extra launcher args...]
# Builds the plug-in jar, assembles the host folder BUILD/run with host.sh and starts the
# Eclipse IDE workbench on WORKSPACE with launch.sh (on $DISPLAY, or on an own Xvfb when
# DISPLAY is unset). Extra args go to the launcher (e.g. -perspective ID).
# Env: SEAT_VMARGS  JVM options put before -jar, e.g. SEAT_VMARGS="-Dname=value -Xmx1g"
#      SEAT_BUILD_DIR Maven output folder (default: target in the repo root)
set -e
[ $# -ge 1 ] || { echo "usage: $0 WORKSPACE [launcher args...]" >&2; exit 2; }
WS=$(realpath -m "$1"); shift
BUILD=$(realpath -m "${SEAT_BUILD_DIR:-$(dirname "$0")/../target}")
cd "$(dirname "$0")/.."
mvn -B -q package -Dmaven.test.skip=true -DbuildDir="$BUILD"
scripts/host.sh "$BUILD/run" "$BUILD/seat-0.0.1.jar"
exec scripts/launch.sh "$BUILD/run" "$WS" "$@"
