#!/usr/bin/env bash
# Puts the module's AAR libraries on the class path and makes R with Debian's aapt.
# Run by exec-maven-plugin at generate-sources, in the module's folder.
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
out=${1:-target}
mkdir -p "$out/classes" "$out/aar-unzipped" "$out/generated-test-resources/com/android/tools"
res_args=() pkgs=()
# A library dropped from the pom must not linger among the classes: start afresh when the set of AARs changes.
stamp=$(ls "$out"/aars 2>/dev/null | md5sum)
if [ "$stamp" != "$(cat "$out/aar-unzipped/.stamp" 2>/dev/null)" ]; then rm -rf "$out/classes"/*; fi
shopt -s nullglob
for aar in "$out"/aars/*.aar; do
  dir="$out/aar-unzipped/$(basename "$aar" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*' || [ $? -eq 11 ]
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
echo "$stamp" > "$out/aar-unzipped/.stamp"
[ -f src/main/AndroidManifest.xml ] || exit 0
mkdir -p "$out/generated-sources/r" "$out/aapt"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$FRAMEWORK" -J "$out/generated-sources/r" "${extra[@]}" -F "$out/aapt/resources.ap_"
here=$(pwd)
case "$out" in /*) apk=$out/aapt/resources.ap_;; *) apk=$here/$out/aapt/resources.ap_;; esac
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_merged_resources=$here/src/main/res
PROPS
