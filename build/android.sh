#!/usr/bin/env bash
# Android build steps Maven has no plug-in for here, run by pom.xml in generate-sources:
# unpacks the library AARs onto the class paths, then lets Debian's aapt build R (for the app
# and each library package) and the resource apk that Robolectric reads.
# Usage: build/android.sh TARGET_DIR R_DIR
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1 rdir=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack AAR_DIR CLASSES_DIR: each AAR into AAR_DIR/NAME/, its classes into CLASSES_DIR
    local aar dir jar
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$2" && jar xf "$jar")
        done
    done
    rm -rf "$2/META-INF"
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res=() packages=()
for dir in "$target"/aars/main/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -A "$root/src/main/assets" -I "$framework" \
    -F "$target/resources.ap_" -J "$rdir" --extra-packages "$extra"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=news.info2.baomoi247
EOF
