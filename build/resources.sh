#!/usr/bin/env bash
# Unpacks the support library's AARs (their classes into the class paths, their res beside the
# app's) and runs Debian's aapt: R classes for the app, its other packages and each AAR's package,
# and the resources file that Robolectric reads. Called by Maven with the build directory.
set -euo pipefail
t=${1:-target}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"
res=(); pkgs="com.netease.betakit com.netease.httpdns"
for f in "$t"/aars/*.aar; do
  d="$t/aar-x/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
for f in "$t"/test-aars/*.aar; do
  unzip -qo "$f" classes.jar -d "$t/aar-x/test"
  unzip -qo "$t/aar-x/test/classes.jar" -d "$t/test-classes"
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd:)" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$t" && pwd)/resources.ap_
android_custom_package=com.netease.yzs
PROPS
