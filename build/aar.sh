#!/bin/bash
# Unpacks the support-library AARs that Maven copied into target/aar (classes into target/classes)
# and target/aar-test (into target/test-classes), runs Debian's aapt to make R for the app and for
# each library package that has resources, and tells Robolectric where the binary resources are.
set -e
base="$1"
t="$base/target"
unpack() {  # unpack <aar folder> <classes folder> <unpacked folder>
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$3/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then
                unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]  # 11: nothing but META-INF
            fi
        done
    done
}
unpack "$t/aar" "$t/classes" "$t/aar-x/main"
unpack "$t/aar-test" "$t/test-classes" "$t/aar-x/test"

res=() packages=()
for dir in $(ls -d "$t"/aar-x/main/*/ | sort); do
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        if [ -d "$dir/res/values" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"); fi
    fi
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "com.ralmetor.base:${packages[*]}")" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$base/src/main/AndroidManifest.xml" "$t/resources.ap_" \
    > "$t/test-classes/com/android/tools/test_config.properties"
