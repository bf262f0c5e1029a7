#!/bin/sh
# Android part of the plain-Maven build, run by exec-maven-plugin in generate-sources.
# Usage: build-android.sh <basedir> <build directory> <app package> <jetifier class path>
# Input : <build>/aar-files/*.aar (put there by maven-dependency-plugin:copy-dependencies)
# Output: AAR classes in <build>/classes, R.java files in <build>/generated-sources/r,
#         resource apk <build>/resources.ap_, and Robolectric's
#         <build>/test-classes/com/android/tools/test_config.properties
set -eu
B=$1 T=$2 P=$3 JETIFIER_CP=$4
# copy-dependencies never deletes: drop its output after use, so a version change leaves no stale AAR
trap 'rm -rf "$T/aar-files"' EXIT
rm -rf "$T/aars" "$T/aar-jetified" "$T/assets" "$T/classes"
mkdir -p "$T/aars" "$T/assets" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# support-library AARs (e.g. SmartRefreshLayout) -> androidx, as Gradle's Jetifier would do
java -cp "$JETIFIER_CP" "$B/tools/Jetify.java" "$T/aar-files" "$T/aar-jetified"

set -- -S "$B/src/main/res" -S "$B/stubs/res"   # app resources first: they win over library resources
cp -R "$B/src/main/assets/." "$T/assets/"
PKGS=$P
for f in "$T"/aar-jetified/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  # library classes go to target/classes, which is on javac's and surefire's class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 1 does not know aapt2's short form <id name="x"/>; and the API 29 framework has no
    # android:lStar (API 31, used by androidx.core >= 1.7): a local attr of that name keeps the field
    # R.styleable.ColorStateListItem_android_lStar that androidx.core reads
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
      -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' {} +
    set -- "$@" -S "$d/res"
  fi
  if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$T/assets/"; fi
  # libraries that use resources get their own R class (with the merged ids)
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "$@" \
  -A "$T/assets" \
  -J "$T/generated-sources/r" \
  --extra-packages "$PKGS" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$P
PROPS
