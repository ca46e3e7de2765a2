#!/usr/bin/env bash
# Links the app's and every AAR's resources with aapt2 (Maven has no Android plugin): unpacks AAR classes into
# target/classes, writes target/resources.apk and R classes, and tells Robolectric where apk and manifest are.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
work=$target/aapt
mkdir -p "$work/flat" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
packages=com.obsarex.base:com.obsarex.jimsdk
flats=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/exploded/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages=$packages:$pkg
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    flat=$work/flat/$name.zip
    [ -f "$flat" ] || aapt2 compile --dir "$dir/res" -o "$flat"
    flats+=(-R "$flat")
  fi
done
rm -f "$work/flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --java "$target/generated-sources/r" --extra-packages "$packages" --auto-add-overlay \
  "${flats[@]}" -R "$work/flat/app.zip" -o "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
