#!/bin/bash
# Compile the app's resources together with every AAR's res/ using Debian's aapt (v1, 10.0.0).
#   usage: aapt-res.sh BASEDIR BUILD_DIR FRAMEWORK_RES_APK
# in : BASEDIR/src/main/{AndroidManifest.xml,res,assets}
#      BUILD_DIR/aar-files/{main,test}/*.aar     (copied there by maven-dependency-plugin)
# out: BUILD_DIR/aars/{main,test}/NAME/         (each AAR unzipped; the pom then unzips their classes.jar)
#      BUILD_DIR/generated-sources/r/**/R.java  (app package + one R per library package with resources)
#      BUILD_DIR/mobiletv-res.apk                  (resources.arsc + binary manifest + res/, for Robolectric)
set -euo pipefail
BASE=$1; OUT=$2; FW=${3:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar"

# unzip every AAR into its own directory (plexus-archiver has no 'aar' unarchiver)
rm -rf "$OUT/aars"; mkdir -p "$OUT/aars/main" "$OUT/aars/test"
for scope in main test; do
  for f in "$OUT/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    dir="$OUT/aars/$scope/$(basename "$f" .aar)"
    mkdir -p "$dir" && (cd "$dir" && "$JAR" xf "$f")
  done
done

RES="$OUT/aar-res"; GEN="$OUT/generated-sources/r"
rm -rf "$RES" "$GEN"; mkdir -p "$RES" "$GEN"

overlays=(); pkgs=()
for d in "$OUT"/aars/main/*/; do
  n=$(basename "$d")
  # skip AARs without resource files
  [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ] || continue
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || { echo "no package in $d/AndroidManifest.xml" >&2; exit 1; }
  cp -r "$d/res" "$RES/$n"
  # AAR resources are written for aapt2; three rewrites make aapt v1 accept them:
  #  <id name="x"/>                      -> <item type="id" name="x"/>   (lifecycle 2.3, savedstate 1.1)
  #  <attr format="f" name="android:x"/> -> <attr name="android:x"/>     (constraintlayout 2.0: "already defined")
  #  "@id/x" in layouts                  -> "@+id/x"                     (material 1.4: forward references)
  find "$RES/$n" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  find "$RES/$n" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  overlays+=(-S "$RES/$n"); pkgs+=("$pkg")
done

assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=$(printf "%s\n" "${pkgs[@]}" | grep -vx androidx.cardview | sort -u | paste -sd: -)  # androidx/cardview/R.java is in the sources

# first -S has the highest priority (app), the others are overlays
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -S "$BASE/src/main/res" "${overlays[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/mobiletv-res.apk"
