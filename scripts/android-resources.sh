#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven leaves off the class path and links the app's resources
# with theirs through aapt: R classes for every package, target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # list-file classes-dir
    local n=0 line
    tr ':' '\n' < "$1" | while IFS= read -r line || [ -n "$line" ]; do
        [ -n "$line" ] || continue
        n=$((n + 1))
        local d="$t/aar/$(basename "$2")-$n"
        mkdir -p "$d"
        unzip -qo "$line" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null; done
        echo "$d"
    done
}
main_aars=$(unpack "$t/aar-main.txt" "$t/classes")
# test-only AARs: those of the test list that the main list does not hold
tr ':' '\n' < "$t/aar-test.txt" | grep -vxF -f <(tr ':' '\n' < "$t/aar-main.txt") | tr '\n' ':' > "$t/aar-test-only.txt" || true
unpack "$t/aar-test-only.txt" "$t/test-classes" > /dev/null

res=(-S src/main/res)
packages=()
for d in $main_aars; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && [[ " ${packages[*]-} " != *" $p "* ]] && packages+=("$p")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralviren.kajol
PROPS
