#!/usr/bin/env bash
# Called by the pom: unpacks the AARs that copy-dependencies left in target/aar (their classes into
# target/classes) and compiles the resources with Debian's aapt: R into target/generated-sources/r,
# target/res.ap_ and the test_config.properties through which Robolectric finds it.
set -euo pipefail
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m -J $t/generated-sources/r --non-constant-id --auto-add-overlay \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/res.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dsfy.qhjd.gf\n' \
  "$PWD/$t/res.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
