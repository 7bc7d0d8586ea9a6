#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:copy-dependencies has copied every AAR into
# target/aar-libs/ (compile/runtime scope) and target/aar-test-libs/ (test).
#  0. unzips each AAR into target/aar/<name>/ or target/aar-test/<name>/;
#  1. puts the classes of each AAR (classes.jar + libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test-only AARs),
#     so that javac and surefire see them without any extra class path entry;
#  2. runs Debian's aapt over the app's res/ plus every AAR's res/, which
#     writes R.java for the app and for every library package and the
#     binary resource package target/app.ap_ that Robolectric loads.
# Usage: android-prepare.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prepare: needs Debian's aapt and $FRAMEWORK_RES:" >&2
  echo "  apt-get update && apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

unzip_aars() { # <dir of .aar files> <destination>
  local src=$1 dest=$2 a
  rm -rf "$dest"
  mkdir -p "$dest"
  [ -d "$src" ] || return 0
  for a in "$src"/*.aar; do
    [ -f "$a" ] || continue
    unzip -qo "$a" -d "$dest/$(basename "$a" .aar)"
  done
  return 0
}
unzip_aars "$OUT/aar-libs" "$OUT/aar"
unzip_aars "$OUT/aar-test-libs" "$OUT/aar-test"

unpack_classes() { # <dir with unpacked AARs> <destination class dir>
  local src=$1 dest=$2 d j
  mkdir -p "$dest"
  [ -d "$src" ] || return 0
  for d in "$src"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      # exit code 11 = nothing to extract (e.g. support-v4's empty umbrella jar)
      [ -f "$j" ] && { unzip -qo "$j" -d "$dest" || [ $? -eq 11 ]; }
    done
  done
  return 0
}
unpack_classes "$OUT/aar" "$OUT/classes"
unpack_classes "$OUT/aar-test" "$OUT/test-classes"

# Resource directories: the app's first (highest priority), then the AARs.
res_args=(-S "$BASE/src/main/res")
packages=()
for d in "$OUT"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")

gen="$OUT/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$OUT/app.ap_"
echo "android-prepare: R for selnofen.menu + $(echo "$extra" | tr ':' '\n' | wc -l) library packages; $OUT/app.ap_"
