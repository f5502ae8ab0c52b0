#!/usr/bin/env bash
# Unpacks each aar that Maven copied to target/aars, puts its classes where javac and the tests
# see them (target/classes), and runs Debian's aapt to make R and the resource package that
# Robolectric loads (through com/android/tools/test_config.properties on the test classpath).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
out="$target/aars-unpacked"
classes="$target/classes"
mkdir -p "$out" "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
extra=()
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# aars that only the tests use (e.g. androidx.test's monitor) go to the test classes
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aars/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$target/test-aar.jar"
  unzip -q -o "$target/test-aar.jar" -d "$target/test-classes"
done

manifest="$base/src/main/AndroidManifest.xml"
apk="$target/resources.ap_"
extra_packages="$(IFS=:; echo "${extra[*]}")"
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$apk" \
  --extra-packages "$extra_packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=com.weldemex.eslive
PROPS
