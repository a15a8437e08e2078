#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar (and target/aar-test): each classes.jar into
# the classes directory, since Maven puts no AAR on a class path. Then links src/main/res with the
# AARs' res/: Debian's aapt writes R.java for the app, the SDK and each library that has
# resources, and the resource apk that Robolectric reads through
# com/android/tools/test_config.properties.
set -e
target=$(pwd)/target
packages=com.melvotro.geeportalsdk
overlays=""
unpack() { # unpack AAR-DIRECTORY CLASSES-DIRECTORY
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    dir="${aar%.aar}"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    (cd "$2" && jar xf "$dir/classes.jar")
    if [ -s "$dir/R.txt" ]; then
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
    if [ -d "$dir/res" ]; then
      overlays="$overlays -S $dir/res"
    fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $overlays \
  -J "$target/generated-sources/r" \
  --extra-packages "$packages" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.velratro.airtimeplayer
PROPERTIES
