#!/bin/bash
# host.sh RUN_DIR BUNDLE...
# Assembles RUN_DIR, a runnable Eclipse 4.26 IDE workbench host made of Debian bookworm's
# Eclipse packages (installed here with apt-get when missing) plus a few Maven Central jars,
# and adds each BUNDLE (a jar, or an unpacked bundle folder holding META-INF/MANIFEST.MF,
# e.g. target/classes) by its absolute path. Re-running refreshes RUN_DIR; launch with -clean:
#   java -jar /usr/share/java/equinox-launcher.jar -install RUN_DIR \
#     -configuration RUN_DIR/configuration -clean -data WORKSPACE -nosplash -consoleLog \
#     -pluginCustomization RUN_DIR/plugin_customization.ini
set -e
[ $# -ge 1 ] || { echo "usage: $0 RUN_DIR BUNDLE..." >&2; exit 2; }
RUN=$(realpath -m "$1"); shift
P=$RUN/plugins

# Debian packages: install only those not installed yet
PKGS="libeclipse-ui-ide-application-java libeclipse-jdt-ui-java libeclipse-search-java
 libequinox-launcher-java libeclipse-ui-navigator-resources-java libeclipse-emf-ecore-change-java
 libequinox-event-java libfelix-scr-java libbatik-java libsac-java libcommons-jxpath-java
 libservlet-api-java libxz-java libicu4j-java libatinject-jsr330-api-java
 libgeronimo-annotation-1.3-spec-java libjna-java libjna-platform-java libeclipse-ui-themes-java
 libgtk-3-0 xvfb"
MISSING=
for p in $PKGS; do
  dpkg-query -W -f='${Status}' $p 2>/dev/null | grep -q 'install ok installed' || MISSING="$MISSING $p"
done
if [ -n "$MISSING" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends $MISSING >/dev/null
fi

# Maven Central jars (exact versions; SWT fragment for this machine's arch), copied once
mkdir -p "$P" "$RUN/configuration"
case $(uname -m) in aarch64|arm64) A=aarch64;; *) A=x86_64;; esac
for g in org.eclipse.platform:org.eclipse.swt:3.122.0 \
         org.eclipse.platform:org.eclipse.swt.gtk.linux.$A:3.122.0 \
         org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.prefs:1.1.2 \
         org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0 \
         org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72; do
  IFS=: read -r gid aid ver <<< "$g"
  [ -f "$P/$aid-$ver.jar" ] && continue
  out=$(cd "$P" && mvn -B -q dependency:copy -Dartifact="$g" -DoutputDirectory="$P" 2>&1) || { echo "$out" >&2; exit 1; }
done

# Symlinks to the Debian plugins (less launcher and osgi.services) and third-party jars, made anew
find "$P" -maxdepth 1 -type l -delete
for j in /usr/lib/eclipse/plugins/*.jar; do
  case ${j##*/} in org.eclipse.equinox.launcher_*|org.eclipse.osgi.services_*) continue;; esac
  ln -s "$j" "$P/"
done
for n in batik-css batik-util batik-gui-util batik-i18n sac org.apache.felix.scr icu4j \
         atinject-jsr330-api geronimo-annotation-1.3-spec commons-jxpath servlet-api xz jna jna-platform; do
  ln -s "/usr/share/java/$n.jar" "$P/"
done

# config.ini: every jar in plugins/ (framework excluded) by name, then each BUNDLE by absolute path
{
  printf 'osgi.bundles='
  sep=
  for f in "$P"/*.jar; do
    n=${f##*/}
    case $n in
      org.eclipse.osgi_*) continue;;
      org.apache.felix.scr.jar|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) n="$n@2:start";;
      org.eclipse.core.runtime_*) n="$n@4:start";;
    esac
    printf '%s\\\n  reference:file:%s' "$sep" "$n"; sep=,
  done
  for b in "$@"; do
    printf '%s\\\n  reference:file:%s' "$sep" "$(realpath "$b")"; sep=,
  done
  printf '\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n'
} > "$RUN/configuration/config.ini"
echo 'org.eclipse.urischeme/skipAutoRegistration=true' > "$RUN/plugin_customization.ini"
