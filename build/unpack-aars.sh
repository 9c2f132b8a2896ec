#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the .aar
# files to target/aar/. Unpacks them, puts the runtime AARs' classes into target/classes and runs
# aapt to make R (target/generated-sources/r) and target/app-resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
A=target/aar
for n in recyclerview core core-ktx customview customview-poolingcontainer work-runtime monitor; do
  rm -rf "$A/$n" && mkdir -p "$A/$n"
  (cd "$A/$n" && jar xf "../$n.aar")
done
mkdir -p target/classes
for n in recyclerview core core-ktx customview customview-poolingcontainer work-runtime; do
  (cd target/classes && jar xf "../aar/$n/classes.jar")
done
# androidx.core declares android:lStar (API 31); the API 29 framework-res lacks it.
rm -rf "$A/core-res" && cp -r "$A/core/res" "$A/core-res"
sed -i '/<attr name="android:lStar"\/>/d' "$A/core-res/values/values.xml"
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$A/recyclerview/res" -S "$A/core-res" -S "$A/customview-poolingcontainer/res" \
  --extra-packages androidx.recyclerview:androidx.core:androidx.customview.poolingcontainer \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app-resources.ap_
