#!/usr/bin/env bash
# Puts the test AARs' classes (androidx.test, which Robolectric needs) into target/test-classes and tells
# Robolectric where the manifest and the resource apk that aapt made are.
set -euo pipefail
cd "$(dirname "$0")/../.."
root=$(pwd)
T=${1:-target}
for aar in $T/aars/test/*.aar; do
  d=$T/aar-test/$(basename "$aar" .aar)
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  unzip -q -o "$d/classes.jar" -d $T/test-classes -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]
done
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=ru.gallarex.discount
END
