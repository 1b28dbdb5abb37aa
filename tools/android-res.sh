#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes and the jetified Glide on the class path, and makes
# R.java for the app, com.quadetra and every library package with Debian's aapt, plus the resource
# package (resources.ap_) that Robolectric loads.
set -euo pipefail

BASEDIR=${1:?basedir}
BUILD=${2:?build directory}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-res.sh: '$tool' not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

AAR_DIR=$BUILD/aar
GEN=$BUILD/generated-sources/aapt
OUT=$BUILD/aapt
rm -rf "$AAR_DIR" "$GEN" "$OUT"
mkdir -p "$AAR_DIR" "$GEN" "$OUT" "$BUILD/classes" "$BUILD/test-classes"

unpack() { # $1 = dir of .aar files, $2 = where the classes go
  local aar name d j
  shopt -s nullglob
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    d=$AAR_DIR/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
    rm -f "$2/META-INF/MANIFEST.MF"
  done
  shopt -u nullglob
}
unpack "$BUILD/aar-files/main" "$BUILD/classes"
unpack "$BUILD/aar-files/test" "$BUILD/test-classes"
unzip -q -o "$BUILD/jetifier/glide-androidx.jar" -d "$BUILD/classes" -x 'META-INF/*'

RES_ARGS=(-S "$BASEDIR/src/main/res")
PACKAGES=(com.quadetra)
shopt -s nullglob
for aar in "$BUILD/aar-files/main"/*.aar; do
  d=$AAR_DIR/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not take <id name=.../>, format= on re-declared android: attributes, or forward @id/ refs
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
shopt -u nullglob

ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"

echo "android-res.sh: $(find "$GEN" -name R.java | wc -l) R.java files, $(( ${#RES_ARGS[@]} / 2 )) res dirs -> $OUT/resources.ap_"
