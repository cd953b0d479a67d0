#!/bin/sh
# Maven puts no AAR on a class path: unzip each Android library that it copied to target/aar and
# put its classes into target/classes, where both the compile and the tests find them.
set -e
cd target
for aar in aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
done
# No classes.jar holds media3-session's R, and its notification needs it: build its resources (with
# those of media and core that they use) into the resource apk that Robolectric loads. core's
# android:lStar is newer than Debian's framework and is left out.
sed -i '/android:lStar/d' aar/core/res/values/values.xml
mkdir -p gen
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S aar/media3-session/res -S aar/media/res -S aar/core/res \
  -F resources.apk -J gen --custom-package androidx.media3.session
javac -nowarn -d classes gen/R.java
