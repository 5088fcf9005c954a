#!/usr/bin/env bash
# Generate-sources step of pom.xml: unpacks the AARs that maven-dependency-plugin copied, makes every
# R class and the resource apk in one aapt run (so ids agree), puts the AARs' classes on the class path
# and writes the config that tells Robolectric where the manifest and resources are.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
res=(-S "$base/src/main/res")
packages=com.pribevel.wechatrestore.ui
for kind in main test; do
    out=$target/classes; [ $kind = test ] && out=$target/test-classes
    mkdir -p "$out" "$target/aar/$kind"
    for aar in "$target/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$out" > /dev/null || [ $? = 11 ]; }
        done
        if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
            packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        fi
    done
done
mkdir -p "$target/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/r" \
    -F "$target/resources.ap_" --extra-packages "$packages"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.file.pengdeha
PROPS
