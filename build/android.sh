#!/bin/sh
# Build steps Maven has no plugin for: AAR classes, aapt resources, the native stand-in library.
set -e
R=$PWD T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native
for a in $T/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"
  (cd "$d" && jar xf ../$(basename "$a") classes.jar)
  # androidx.test:monitor is for Robolectric only: its classes go to the test class path.
  o=$T/classes; [ "$(basename "$d")" = monitor ] && o=$T/test-classes
  (cd $o && jar xf "$R/$d/classes.jar")
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_resource_apk=%s/%s/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.DalreRio.sdk\n' \
  "$PWD" $T "$PWD" > $T/test-classes/com/android/tools/test_config.properties
J=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -I"$J/include" -I"$J/include/linux" -o $T/native/lib$(basename "$c" .c).so "$c"
done
