#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of the AARs that Maven copied into
# target/aar on the class path, links the app's resources with theirs through Debian's aapt
# (R sources and the resource apk that Robolectric reads), and builds the stand-in native
# library stubs/native/Utility.c for the JVM that runs the tests.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()
for dir in main test; do
  out=$target/classes; [ "$dir" = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target"/aar/$dir/*.aar; do
    [ -e "$aar" ] || continue
    x="$target/aar/x/$(basename "$aar" .aar)"
    rm -rf "$x"; mkdir -p "$x"
    (cd "$x" && jar xf "$(readlink -f "$OLDPWD/$aar")")
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -e "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$out/META-INF"
    if [ "$dir" = main ] && [ -d "$x/res" ]; then
      res_args+=(-S "$x/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libUtility.so" stubs/native/Utility.c
