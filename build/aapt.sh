#!/bin/bash
# Unpacks the support-library AARs, puts their classes on the class path and links the resources
# with aapt into target/resources.ap_ and target/generated-sources/r (R.java). Run by Maven.
set -euo pipefail
frameworkRes="$1"
base=$(pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resArgs=()
packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    dest="$target/classes"
    case "$name" in androidx.test*) dest="$target/test-classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then (cd "$dest" && jar xf "$dir/classes.jar"); fi
    rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resArgs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
packages+=(dk.jaldarex.reader com.adtech.mobilesdk)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${resArgs[@]}" "${assets[@]}" -I "$frameworkRes" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.velrotor.reader
PROPS
