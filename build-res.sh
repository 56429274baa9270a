#!/bin/sh
# Unpacks the AARs that copy-dependencies put in $T/aar (classes to target/classes, or to
# target/test-classes for the test-only androidx.test:monitor), runs Debian's aapt over the
# app's res/ and the AARs' res/ to make R and the resource apk, and writes Robolectric's config.
set -e
T=${1:-target}; A=$T/aar; G=$T/generated-sources/r
mkdir -p $G $T/classes $T/test-classes/com/android/tools
S=""; P=""
for f in $A/*.aar; do d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $f -d $d
  case $(basename $f) in monitor-*|espresso-*) C=$T/test-classes;; *) C=$T/classes;; esac
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $C
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P:$pk"
done
aapt package -f -m --auto-add-overlay -J $G -M src/main/AndroidManifest.xml \
  --custom-package com.talvivan.mobile -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.talvivan.mobile
EOP
