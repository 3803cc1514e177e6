#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied every AAR to target/aar/.
set -e
cd "$(dirname "$0")"
command -v aapt >/dev/null || { echo "aapt.sh: run: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
mkdir -p target/classes target/generated-sources/r
res="" pkgs=""
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  # the AAR's classes.jar (and libs/*.jar) go into target/classes: on the compile and test class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi; done
  # an R class for each library package whose R.txt is not empty
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
  [ -d "$d/res" ] || continue
  # aapt 1 does not know <id name=".."/> and a format on android: attrs in res/values,
  # nor @id/ references to ids that the file declares further down
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id \([^>]*\)/>#<item type="id" \1/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res="$res -S $d/res"
done
# the app's res/ first (it wins over the libraries'), linked against Debian's framework-res.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "${pkgs#:}" -J target/generated-sources/r -F target/resources.ap_
