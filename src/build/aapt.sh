#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied to target/aars: their classes go into target/classes (first on
# every class path), their res/ to Debian's aapt, which makes R for the app and each library package and the
# resource apk (with the app's assets) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/aar
res=() pkgs=()
for aar in $T/aars/main/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o -u "$jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# ViewPagerIndicator comes as an apklib: Java sources (compiled with the app) and res.
lib=$T/apklib/viewpagerindicator
if [ ! -d $lib ]; then mkdir -p $lib; unzip -q -o $T/aars/main/com.viewpagerindicator.library.apklib -d $lib; fi
res+=(-S $lib/res) pkgs+=(com.viewpagerindicator)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
appres=()
[ -d src/main/res ] && appres=(-S src/main/res)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_ "${appres[@]}" "${res[@]}" "${assets[@]}" --extra-packages "$extra"
