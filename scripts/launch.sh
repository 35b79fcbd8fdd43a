#!/bin/bash
# launch.sh RUN_DIR WORKSPACE [extra launcher args...]
# Launches the workbench assembled by host.sh in RUN_DIR on WORKSPACE, on $DISPLAY, or, when
# DISPLAY is unset, on an own Xvfb that is killed when the workbench exits.
# Env: SEAT_VMARGS  JVM options put before -jar, e.g. SEAT_VMARGS="-Dname=value -Xmx1g"
set -e
[ $# -ge 2 ] || { echo "usage: $0 RUN_DIR WORKSPACE [launcher args...]" >&2; exit 2; }
RUN=$(realpath -m "$1"); WS=$(realpath -m "$2"); shift 2
if [ -z "$DISPLAY" ]; then
  N=99
  while [ -e /tmp/.X$N-lock ] || [ -e /tmp/.X11-unix/X$N ]; do N=$((N+1)); done
  Xvfb :$N -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 &
  XVFB=$!
  trap 'kill $XVFB' EXIT
  export DISPLAY=:$N
  for i in $(seq 50); do [ -e /tmp/.X11-unix/X$N ] && break; sleep 0.1; done
fi
java $SEAT_VMARGS -jar /usr/share/java/equinox-launcher.jar -install "$RUN" \
  -configuration "$RUN/configuration" -clean -data "$WS" -nosplash -consoleLog \
  -pluginCustomization "$RUN/plugin_customization.ini" "$@"
