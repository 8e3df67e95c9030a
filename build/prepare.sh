#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# (test-only ones, androidx.*, on the test class path) and runs aapt to make R and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
ROOT=$(pwd)
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
T=target
mkdir -p $T/classes $T/test-aar $T/generated-sources/r
RES_ARGS=()
PACKAGES=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && unzip -qo "../$name.aar")
    fi
    case "$name" in
        androidx.*) dest=$T/test-aar ;;
        *) dest=$T/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && (cd $dest && unzip -qo "$ROOT/$dir/classes.jar")
    if [ "$dest" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -A src/main/assets -I "$FRAMEWORK_RES" ${EXTRA:+--extra-packages "$EXTRA"} \
    -J $T/generated-sources/r -F $T/resources.ap_
