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
