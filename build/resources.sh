#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths, makes R with Debian's
# aapt and tells Robolectric where the resources apk lies.
set -e
cd "$(dirname "$0")/.."
out=${1:-target}
root=$(pwd)
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
out=$(cd "$out" && pwd)
res=() pkgs=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
    # androidx attributes clash with the support library's: aapt gets the support AARs' res only.
    case "$dir" in *com.android.support.*) ;; *) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/res/values" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=belderia.tool.dslrcamera
PROPS
