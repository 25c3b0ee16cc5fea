#!/bin/bash
# Unpacks the support library AARs, puts their classes in target/classes, and generates R.java for
# the app and each library plus the resource apk that Robolectric reads.
set -e
aars=$1; out=$2; target=$3
args=(); pkgs=()
mkdir -p "$out" "$target/classes"
for f in "$aars"/*.aar; do
  d="${f%.aar}"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$target/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
pkgs+=(net.caltano.base net.caltano.game com.wetimetech.pig)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$out" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=net.caltano.pig
P
# The app that the server stand-in's app ads download.
mkdir -p "$target/classes/server"
aapt package -f -M stubs/server/apk/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/classes/server/ad.apk"
