#!/usr/bin/env bash
# Fetches the AndroidX AARs (tools/aar-pom.xml), unpacks them, merges their classes into one jar
# that pom.xml puts on the class path, and runs Debian's aapt over the app's and the libraries'
# resources to write every R.java and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=build/android
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
if [ ! -f "$out/deps.stamp" ] || [ tools/aar-pom.xml -nt "$out/deps.stamp" ]; then
  rm -rf "$out"; mkdir -p "$out/deps"
  mvn -q -B -f tools/aar-pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$out/deps"
  mkdir -p "$out/aar" "$out/classes"
  for f in "$out"/deps/*; do
    n=$(basename "${f%.*}")
    case "$f" in
      *.aar)
        unzip -q -o "$f" -d "$out/aar/$n"
        [ -f "$out/aar/$n/classes.jar" ] && unzip -q -o "$out/aar/$n/classes.jar" -d "$out/classes" -x 'META-INF/*'
        if [ -d "$out/aar/$n/res" ]; then
          # Debian's aapt (API 29) reads neither <id name=".."/> nor the API 31 attribute android:lStar.
          find "$out/aar/$n/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
        fi ;;
      */kotlin-*|*/annotations-13*) ;;
      *.jar) unzip -q -o "$f" -d "$out/classes" -x 'META-INF/*' ;;
    esac
  done
  (cd "$out/classes" && jar cf ../androidx.jar .)
  touch "$out/deps.stamp"
fi
res=(-S src/main/res); pkgs=()
for d in "$out"/aar/*/; do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$out/gen"; mkdir -p "$out/gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$fw" \
  -J "$out/gen" -F "$out/app.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
