#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes, and runs
# aapt to make R (for the app and each library package) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" src/main/assets
res=(-S src/main/res)
assets=(-A src/main/assets)
packages=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  [ -d "$d" ] || unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # Exit code 11: the jar holds nothing outside META-INF.
    [ -f "$jar" ] && { unzip -q -n "$jar" -x 'META-INF/*' -d "$t/classes" || [ $? = 11 ]; }
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# androidx.test:monitor, which Robolectric brings as an AAR, goes on the test class path.
for aar in "$t"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -q -o "$aar" classes.jar -d "$t/test-aars/tmp" && unzip -q -n "$t/test-aars/tmp/classes.jar" -x 'META-INF/*' -d "$t/test-aars/classes"
  rm -rf "$t/test-aars/tmp"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
