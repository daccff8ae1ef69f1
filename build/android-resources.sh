#!/usr/bin/env bash
# Android part of the Maven build, with no Android SDK (called by exec-maven-plugin in
# generate-sources): unpacks the AARs that maven-dependency-plugin gathered, puts their classes on
# the class paths, links the app's and the AARs' resources with Debian's aapt into one resource
# package, compiles the R classes of every AAR package, and writes the file Robolectric reads to
# find the app (com/android/tools/test_config.properties).
set -euo pipefail
base=$1
target=$2
out=$target/android
rm -rf "$out"
mkdir -p "$out/aar" "$out/gen" "$target/classes" "$target/test-classes"

res_args=()
packages=()
for scope in main test; do
  dest=$target/classes
  [ "$scope" = test ] && dest=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name="x"/> nor, against API 29's framework, android:lStar.
      find "$dir/res" -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
      res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  --extra-packages "$extra" \
  -J "$out/gen" -F "$out/resources.ap_"

# The app's own R.java is committed in src/main/java with its fixed ids; aapt's copy is not compiled.
rm "$out/gen/site/fenratix/app/R.java"
find "$out/gen" -name R.java > "$out/r-sources.txt"
javac -nowarn -d "$target/classes" @"$out/r-sources.txt"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=site.fenratix.app
PROPS
