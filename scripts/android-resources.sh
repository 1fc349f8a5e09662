#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources), run from the project's root after the
# dependency plugin has copied every AAR into target/aar:
#  - each AAR is unpacked into target/aar/<its name>;
#  - its classes.jar (and its libs/*.jar) goes into target/classes, so that it is on the
#    compile and test class path (Maven puts no AAR on a class path);
#  - Debian's aapt makes the R classes from src/main/res and every AAR's res/, for the app's
#    package, the module packages whose R the code imports, and each AAR's own package, and the
#    resource package that Robolectric loads;
#  - com/android/tools/test_config.properties on the test class path tells Robolectric where
#    the resource package, manifest and assets are;
#  - Debian's aidl makes the Java binder interfaces from the AIDL files in src/main/aidl.
# Usage: scripts/android-resources.sh FRAMEWORK_RES_APK
set -euo pipefail

framework_res=$1
root=$(pwd)
target=$root/target
gen=$target/generated-sources/r
config_dir=$target/test-classes/com/android/tools

# Packages whose R the app's code imports or uses from its own package.
packages=(
    com.zennono.hula.core com.zennono.hula.call com.zennono.hula.code com.zennono.hula.contact
    com.zennono.hula.discover com.zennono.hula.game com.zennono.hula.home com.zennono.hula.live
    com.zennono.hula.lobby com.zennono.hula.media com.zennono.hula.message com.zennono.hula.ranking
    com.zennono.hula.search com.zennono.hula.smilies com.zennono.notification
    com.zennono.hula.area com.zennono.hula.platform
)
res_dirs=(-S "$root/src/main/res")

mkdir -p "$target/classes" "$gen" "$config_dir"
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar"
    mkdir -p "$aar"
    (cd "$aar" && jar xf "$file")
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then
            (cd "$target/classes" && jar xf "$jar")
        fi
    done
    if [ -d "$aar/res" ]; then
        res_dirs+=(-S "$aar/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then
        packages+=("$package")
    fi
done

assets=()
if [ -d "$root/src/main/assets" ]; then
    assets=(-A "$root/src/main/assets")
fi

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    "${res_dirs[@]}" "${assets[@]}" \
    -I "$framework_res" \
    -J "$gen" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$config_dir/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.zennono.hula
PROPS

aidl_src=$root/src/main/aidl
rm -rf "$target/generated-sources/aidl"
find "$aidl_src" -name '*.aidl' -exec aidl --lang=java -I"$aidl_src" -o"$target/generated-sources/aidl" {} +
