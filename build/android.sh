#!/bin/sh
# Run by Maven before compiling: puts the classes of the AAR dependencies (copied to target/aar) into
# target/classes, links the app's resources with the AARs' ones by Debian's aapt (R classes in
# target/generated-sources/r, the resource package target/app.ap_) and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=""
pkgs=""
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'; fi
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.zenlavex.marbellogicadventures
CONFIG
