#!/bin/bash
# Runs in generate-sources (see pom.xml). Arguments: <basedir> <build dir>.
# 1. unzips every AAR that maven-dependency-plugin copied to target/aars: classes.jar (and libs/*.jar) -> target/classes,
#    res/ -> one aapt overlay per library;
# 2. aapt v1 compiles app res + library res: R.java for the app and every library package -> target/generated-sources/r,
#    resource APK -> target/resources.ap_ (for Robolectric);
# 3. writes com/android/tools/test_config.properties for Robolectric.
# The app's src/main/assets and every AAR's assets/ are merged into one folder for aapt's -A.
set -euo pipefail
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"
S=(-S "$B/src/main/res"); P=()
for a in "$T"/aars/*.aar; do
  [ -e "$a" ] || continue
  d="$T/aar-x/$(basename "$a" .aar)"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/assets/"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax -> aapt v1: <id name=x/> shorthand; format= on android: attrs redeclared in styleables
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt2 allows forward references to ids declared later in a layout, aapt v1 needs @+id
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    S+=(-S "$d/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/classes/module-info.class"
if [ -d "$B/src/main/assets" ]; then cp -r "$B/src/main/assets/." "$T/assets/"; fi
EXTRA=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay ${EXTRA:+--extra-packages "$EXTRA"} \
  -M "$B/src/main/AndroidManifest.xml" "${S[@]}" -A "$T/assets" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_"
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=$PKG
P
