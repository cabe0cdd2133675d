#!/usr/bin/env bash
# Links the app's resources with the unpacked AARs' resources by Debian's aapt2, writes R,
# puts each AAR's classes on the class path and tells Robolectric where the linked resources are.
# Usage: link-resources.sh <maven build directory> <jars to put on the class path as they are>...
set -euo pipefail
target=$1
shift
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aapt2
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/generated-sources/r" "$target/classes/com/android/tools"

overlays=() packages=()
for file in "$target"/aar/*.aar; do
    name=$(basename "$file" .aar) aar=$work/$(basename "$file" .aar)
    unzip -qo "$file" 'classes.jar' 'res/*' 'AndroidManifest.xml' -x 'res/values-v31/*' -d "$aar" 2>/dev/null || true
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    if [ -d "$aar/res" ]; then
        aapt2 compile --dir "$aar/res" -o "$work/$name.zip"
        overlays+=(-R "$work/$name.zip")
    fi
done
mkdir -p "$target/test-classes"
for file in "$target"/aar/test/*.aar; do
    unzip -p "$file" classes.jar > "$work/test.jar" && unzip -qo "$work/test.jar" -d "$target/test-classes"
done
# a class that stubs/android replaces is left out of the jar
replaced=$(cd "$base/stubs/android" && find . -name '*.java' | sed 's|^\./||; s|\.java$|.class|')
for jar in "$@"; do
    unzip -qo "$jar" -d "$target/classes" -x $(unzip -Z1 "$jar" | grep -Fx "$replaced" || true)
done
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"

extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" \
    --auto-add-overlay --extra-packages "$extra" "${overlays[@]}" -R "$work/app.zip" \
    --java "$target/generated-sources/r" -o "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.selvinia.resortapp
PROPS
