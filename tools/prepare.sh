#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources):
#  1. unzips each AAR that maven-dependency-plugin copied to target/aar (its classes.jar and libs/*.jar)
#     into target/classes, so that they are on the compile and test class paths;
#  2. builds the app's native library "keys" (src/main/c/keys.c) into target/native/libkeys.so,
#     with the key given as the second argument;
#  3. runs Debian's aapt once to make R (target/generated-sources/r) and target/resources.ap_.
# Usage: prepare.sh JAVA_HOME NATIVE_KEY
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
key=$2
target=target
mkdir -p "$target/classes" "$target/aar-res" "$target/native" "$target/generated-sources/r"

res_dirs=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        touch "$dir/.done"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
    # androidx resources clash with support-compat 28 or do not parse in Debian's aapt: their R comes from the
    # merged table through --extra-packages.
    case "$name" in
        androidx.*) ;;
        *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res") ;;
    esac
done

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -DNATIVE_KEY="\"$key\"" -o "$target/native/libkeys.so" src/main/c/keys.c

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
