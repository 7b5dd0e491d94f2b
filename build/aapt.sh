#!/usr/bin/env bash
# Called by the build (pom.xml): puts the classes of every unpacked AAR into the class folder, then
# runs aapt over this library's resources and the AARs' resources. It writes R for this package and
# for each AAR package that has resources, and packs the resources for Robolectric.
set -euo pipefail
aar_dir=$1 classes=$2 gen=$3 apk=$4 framework=$5
res_args=() packages=()
for file in "$aar_dir"/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ -s "$aar/R.txt" ] && [ -d "$aar/res" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} -I "$framework" -J "$gen" -F "$apk"
