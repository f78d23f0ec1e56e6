#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources) with the build directory: puts the classes of the Android
# libraries (AARs) that maven-dependency-plugin copied into the class outputs, and makes with Debian's
# aapt the R classes of the app and those libraries and the compiled resources that Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
work=$target/aar/unpacked
gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"
res=()
packages=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        dir=$work/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        # Only the app's libraries need resources; the test libraries' classes read no R.
        [ "$scope" = main ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    done
    # Module descriptors would make javac take the class output for a module.
    rm -rf "$out/module-info.class" "$out/META-INF/versions"
done
# aapt 1 reads no <id name="…"/> tag, and its API 29 framework has no android:lStar (API 31): that
# styleable entry becomes a local attr that keeps the R field androidx.core reads.
find "$work" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/' {} +
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$target/chess-resources.apk"
