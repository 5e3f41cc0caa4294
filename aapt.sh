#!/usr/bin/env bash
# Unpacks the aars, makes R for the app and each library with aapt, and puts the aars' classes on the class path.
set -e
cd "$(dirname "$0")"
for a in target/aars/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "../$(basename "$a")")
done
S=''; P=''
for d in target/aars/*/; do
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([a-zA-Z0-9._]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -A src/main/assets -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${P#:}" -F target/resources.ap_
cd target/classes
for j in ../aars/*/classes.jar; do jar xf "$j"; done
