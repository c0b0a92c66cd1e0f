#!/usr/bin/env bash
# Unpacks the AAR libraries (classes and res) and makes R with Debian's aapt.
# $1 = the build directory, $2 = framework-res.apk to link against.
set -euo pipefail
out=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$out/aar-classes" "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/aar-classes" "$out/aar-res" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=() pkgs=()
IFS=: read -ra aars < "$out/aar-paths.txt" || true
for aar in "${aars[@]}"; do
  i=$((${i:-0}+1)); name=$i-$(basename "$aar" .aar)
  tmp="$out/aar-res/$name"
  mkdir -p "$tmp"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$tmp" 2>/dev/null || true
  if [ -f "$tmp/classes.jar" ]; then
    unzip -qo "$tmp/classes.jar" -d "$out/aar-classes" -x 'META-INF/*' 2>/dev/null || true
  fi
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    res_args+=(-S "$tmp/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J "$out/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=com.cynedor.app\n' "$out/resources.ap_" \
  > "$out/test-classes/com/android/tools/test_config.properties"
