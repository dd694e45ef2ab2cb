#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  - unpacks the AARs' classes into target/classes (test-only AARs into target/test-classes),
#  - copies their res/ folders and adapts them to Debian's aapt (v1, API 29 framework),
#  - runs aapt to make the R classes and the resource package that Robolectric reads.
# Arguments: <target dir> <application package>
set -euo pipefail
target="$1"; app_package="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
work="$target/aars"; resdirs="$target/aar-res"
mkdir -p "$work" "$resdirs" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

runtime=$(tr ':' '\n' < "$target/aars-runtime.txt" | sed '/^$/d' | sort -u)
testonly=$(comm -13 <(echo "$runtime") <(tr ':' '\n' < "$target/aars-test.txt" | sed '/^$/d' | sort -u))

# The only android attribute of these libraries that API 29 does not know
fix="$resdirs/_fix/res/values"; mkdir -p "$fix"
printf '<resources>\n  <attr name="android_lStar" format="float"/>\n</resources>\n' > "$fix/lstar.xml"

packages="com.elratix.swingmobilelib"
res_args=()
unpack() { # <aar> <classes dir>
    local aar="$1" out="$2" name dir
    name=$(basename "$aar" .aar); dir="$work/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
        touch "$dir/.done"
    fi
}
for aar in $runtime; do
    unpack "$aar" "$target/classes"
    name=$(basename "$aar" .aar); dir="$work/$name"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        copy="$resdirs/$name/res"
        if [ ! -f "$resdirs/$name/.done" ]; then
            rm -rf "$resdirs/$name"; mkdir -p "$copy"
            for sub in "$dir"/res/*; do
                # aapt v1 against API 29 knows no resource qualifier -v30 and above
                [[ "$(basename "$sub")" =~ -v(3[0-9]|[4-9][0-9])($|-) ]] && continue
                cp -r "$sub" "$copy/"
            done
            perl "$base/build/fixres.pl" "$copy"
            touch "$resdirs/$name/.done"
        fi
        res_args+=(-S "$copy")
        pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
        packages="$packages:$pkg"
    fi
done
for aar in $testonly; do unpack "$aar" "$target/test-classes"; done

# aapt compiles a copy of the manifest without the attributes that API 29 does not know
manifest="$target/AndroidManifest.xml"
sed -E 's/ android:(enableOnBackInvokedCallback|dataExtractionRules)="[^"]*"//g' "$base/src/main/AndroidManifest.xml" > "$manifest"

aapt package -f --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" -S "$resdirs/_fix/res" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package "$app_package" --extra-packages "$packages" -m \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Robolectric reads the binary resources, the manifest and the assets from here
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_merged_assets=$base/src/main/assets
android_custom_package=$app_package
PROPS
