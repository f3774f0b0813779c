#!/usr/bin/env bash
# Prepares what Maven alone can't: unpacks the support library AARs (classes into the class path,
# res/ into the link), links the resources with Debian's aapt into R classes and a resources apk
# that Robolectric reads, and builds the native core libdrikastro with gcc.
# Usage: build/android.sh <project dir> <build dir> <java home>
set -euo pipefail
base=$1 target=$2 jdk=$3
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" \
         "$target/native" "$target/tmp"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar) dir=$target/aar/$name
    [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "$aar")
    # Robolectric's own androidx.test AARs serve the tests only.
    case $name in androidx.test.*) classes=$target/test-aar-classes ;; *) classes=$target/classes ;; esac
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libdrikastro.so" "$base"/src/main/c/*.c -lm
