#!/bin/bash
# Run by Maven (generate-sources): puts the classes of the AARs that copy-dependencies left in
# target/aars onto the class paths, then has aapt make R and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
res=()
mkdir -p target/aar
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    dest=target/classes
    if [[ $aar == *androidx.test* ]]; then
        dest=target/test-classes
    elif [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    mkdir -p "$dest"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest"; fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.dorrobex --extra-packages android.support.v7.recyclerview \
    -J target/generated-sources/r -F target/resources.ap_
