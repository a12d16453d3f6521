#!/usr/bin/env bash
# Android build step, run by Maven (antrun) in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes), makes R with Debian's aapt from src/main/res and the libraries' res,
# writes Robolectric's test_config.properties and builds the native stand-in from stubs/c.
set -euo pipefail
JAVA_HOME_DIR=$1
T=${2:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/robolectric $T/assets $T/native $T/ids-res/values

libres=()
pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # aapt 1 does not read AAPT2 syntax
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} + 2>/dev/null || true
  fi
  case "$aar" in *androidx.test.*) dest=$T/test-classes;; *) dest=$T/classes;; esac
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x "META-INF/*" >/dev/null 2>&1 || true
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then libres+=("$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

# forward @id references in library layouts: declare every @+id once
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "${libres[@]}" src/main/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    while read -r id; do echo "  <item type=\"id\" name=\"$id\"/>"; done
  echo '</resources>'
} > $T/ids-res/values/ids.xml

resargs=(-S src/main/res)
for r in $(printf '%s\n' "${libres[@]}" | sort); do resargs+=(-S "$r"); done
resargs+=(-S $T/ids-res)
extra=com.geometric.glovius
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do extra="$extra:$p"; done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${resargs[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r --extra-packages "$extra" -A $T/assets \
  -F $T/robolectric/resources.ap_

base=$(cd $T && pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/robolectric/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$base/assets
PROPS

if ls stubs/c/*.c >/dev/null 2>&1; then
  gcc -shared -fPIC -O1 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
    -o $T/native/libGLES20Fix.so stubs/c/*.c -lz
fi
