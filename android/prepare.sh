#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-<main|test> and puts their classes where the
# compiler and Robolectric find them; for main, runs aapt over the app's and the AARs' resources,
# which makes R (target/generated-sources/r) and the resource table with the AARs' assets
# (target/resources.ap_).
set -euo pipefail
kind=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=${2:-$base/target}
if [ "$kind" = main ]; then classes=$target/classes; else classes=$target/test-classes; fi
mkdir -p "$classes" "$target/generated-sources/r"
res=() assets=() pkgs=()
for aar in "$target/aar-$kind"/*.aar; do
  [ -f "$aar" ] || continue
  dir=$target/aar-unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ "$kind" = main ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
[ "$kind" = main ] || exit 0
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
