#!/bin/bash
# Links the app's res/ with the res/ of every unpacked AAR (target/aars/*) using
# Debian's aapt + framework-res.apk (API 29); writes R.java for the app and for each
# library package, the resource apk (with the assets), and Robolectric's test_config.properties.
set -euo pipefail
BASEDIR=$(cd "${1:-.}" && pwd)
T="$BASEDIR/target"
AARS="$T/aars"
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)

# unpack each AAR once into target/aars/<file name>/, its jars into target/classes
mkdir -p "$AARS" "$T/classes"
for d in "$AARS"/*/; do   # drop AARs no longer in the dependency list (their classes stay until mvn clean)
  [ -d "$d" ] && [ ! -f "$T/aar-files/$(basename "$d").aar" ] && rm -rf "$d"
done
for f in "$T"/aar-files/*.aar; do
  d="$AARS/$(basename "$f" .aar)"
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
    done
    # aapt (v1) does not accept some things that AGP/aapt2 write into AAR values:
    #   <id name="x"/>  -> <item type="id" name="x"/>
    #   <attr format="..." name="android:x"/> (re-declaring a framework attr) -> <attr name="android:x"/>
    #   <attr name="android:lStar"/> (API 31, androidx.core >= 1.7) -> dropped; R field aliased below
    # and aapt2 allows forward references to ids that aapt rejects:
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
        s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
        s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;
        s#<attr name="android:lStar"\s*/>##g;' {} +
      #   "@id/x" used before its "@+id/x" in the same layout -> "@+id/x"
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
    fi
    touch "$d/.unpacked"
  fi
done

res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
rm -rf "$T/merged-assets"; mkdir -p "$T/merged-assets"
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$T/merged-assets/"
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$T/merged-assets/"; fi
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FW" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"

# the assets go into the package by a plain zip step (aapt refuses the font's non-ASCII name)
rm -rf "$T/apk-assets"; mkdir -p "$T/apk-assets"; cp -r "$T/merged-assets" "$T/apk-assets/assets"
jar uf "$T/resources.ap_" -C "$T/apk-assets" assets

# androidx.core >= 1.7 code reads R.styleable.ColorStateListItem_android_lStar: point it at app:lStar
find "$GEN" -name R.java -exec perl -0pi -e 's#(public static final int ColorStateListItem_lStar\s*=\s*(\d+);)#$1\n        public static final int ColorStateListItem_android_lStar = $2;#' {} +

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt: linked $(( ${#res_args[@]} / 2 )) res dirs, R for $APP_PKG:$extra"
