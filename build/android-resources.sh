#!/usr/bin/env bash
# Maven puts no AAR on a class path, so this unpacks the AARs that maven-dependency-plugin copied:
#   main <framework-res.apk>: support AARs' classes into target/classes, then aapt makes R.java for the
#                             app and every library package, and target/resources.ap_ for Robolectric
#   test:                     the test AARs' classes (androidx.test) into target/test-aar-classes, which
#                             surefire adds to the class path (surefire would take their *Test classes for tests)
set -euo pipefail
mode=$1
target=target

unpack() { # <aar folder> <classes folder>
    local aar dir
    mkdir -p "$2"
    find "$1" -name '*.aar' | sort | while read -r aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
}

if [ "$mode" = test ]; then
    unpack "$target/test-aars" "$target/test-aar-classes"
    exit 0
fi

unpack "$target/aars" "$target/classes"
res_args=(-S src/main/res)
packages=()
for dir in $(find "$target/aars" -name AndroidManifest.xml -printf '%h\n' | sort); do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$2" "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
