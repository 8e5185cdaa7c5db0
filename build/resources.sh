#!/usr/bin/env bash
# Unpacks the AARs and joins them to the build: their classes beside the app's, their res/ and the app's
# compiled by aapt into one resource APK, with R for the app and every library package, and the
# test_config.properties that points Robolectric at the APK and the manifest.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
packages=()
resdirs=()
for file in "$target"/aars/*.aar; do
    aar="$target/aars/$(basename "$file" .aar)"
    rm -rf "$aar" && unzip -qo "$file" -d "$aar" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    [ -f "$aar/AndroidManifest.xml" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    if [ -d "$aar/res" ]; then
        # aapt v1 reads ids declared in values files only as <item type="id">.
        copy="$target/aar-res/$(basename "$aar")"
        rm -rf "$copy" && mkdir -p "$copy" && cp -r "$aar/res/." "$copy"
        find "$copy" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
        resdirs+=(-S "$copy")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" \
    -A "$root/src/main/assets" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.apk" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$root/src/main/assets
android_custom_package=com.welbenix.android.presetupdater
PROPS
