#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar: their classes.jar onto target/classes (the
# compile and test class path), their res/ to aapt. aapt then writes R for the app, for the second
# R package that com.ZenmeNia and com.Control import, and for each AAR, plus the resources apk that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
aapt_bin=$(command -v aapt || true)
if [ -z "$aapt_bin" ] || [ ! -f "$framework" ]; then
    echo "resources.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
    exit 1
fi
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=com.mimeng.paster
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
"$aapt_bin" package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.example.andy.ibeacondiaper
PROPS
