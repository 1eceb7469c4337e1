#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar and target/aar-test,
# puts their classes on the classpath and makes R (for the app and each library) and the
# resource package target/meinbericht.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
packages=()
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/*'; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in $t/aar-test/*.aar; do
    unzip -p "$aar" classes.jar > $t/aar-test/classes.jar
    unzip -qo $t/aar-test/classes.jar -d $t/test-classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/meinbericht.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
