#!/usr/bin/env bash
# Unpacks the AndroidX AARs, makes R and the resource apk with aapt, and puts the AARs' classes
# on the class path (target/classes, and target/test-classes for the test-only AARs).
# Usage: aapt.sh <project dir> <build dir>
set -euo pipefail
base=$1; target=$2
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for kind in aar aar-test; do
  [ -d "$target/$kind" ] || continue
  for aar in "$target/$kind"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    classes=$target/classes; [ "$kind" = aar-test ] && classes=$target/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    [ "$kind" = aar ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.apk
android_custom_package=com.hk.obvozo
PROPS
