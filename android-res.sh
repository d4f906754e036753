#!/bin/bash
# Makes the AARs resolved by Maven usable by plain javac + Robolectric (no Android SDK, no Gradle):
#  1. classes.jar (+ libs/*.jar) of every AAR -> target/classes (main scope) or target/test-classes (test-only)
#  2. aapt (aapt1, Debian) compiles app res + all AAR res against framework-res.apk (API 29) into
#     target/resources.ap_ and writes R.java for the app package and every AAR package
#  3. writes BuildConfig.java (APPLICATION_ID) beside R
#  4. writes com/android/tools/test_config.properties so Robolectric finds manifest + resource apk
# Args: <project basedir> <build dir>. Needs <build dir>/aar/{main,test}.txt from dependency:build-classpath.
# Needs: apt-get install aapt android-framework-res
set -euo pipefail
B=$1; T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
MANIFEST=$B/src/main/AndroidManifest.xml
APPPKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
U=$T/aar/unpacked; APP=$T/aar/app-res; GEN=$T/generated-sources/r
rm -rf "$U" "$APP" "$GEN"; mkdir -p "$U" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

main=$(tr ':' '\n' < "$T/aar/main.txt")
res=(); pkgs=(); n=0
for aar in $(tr ':' '\n' < "$T/aar/test.txt"); do
  n=$((n+1)); d=$U/$n-$(basename "$aar" .aar)   # numbered: androidx.test:core vs androidx.core:core
  unzip -q -o "$aar" -d "$d"
  if grep -qxF "$aar" <<<"$main"; then dest=$T/classes; else dest=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; fi
  done
  [ "$dest" = "$T/classes" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # aapt2-only syntax in AAR values -> aapt1 syntax
  find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
done

# aapt1 has no "navigation" resource type: compile res/navigation/*.xml as res/xml, alias R.navigation below
cp -r "$B/src/main/res" "$APP"
navs=()
if [ -d "$APP/navigation" ]; then
  mkdir -p "$APP/xml"
  for f in "$APP"/navigation/*.xml; do navs+=("$(basename "$f" .xml)"); mv "$f" "$APP/xml/"; done
  rmdir "$APP/navigation"
  grep -rl '@navigation/' "$APP" | xargs -r sed -i 's#@navigation/#@xml/#g' || true
fi

# aapt1 rejects forward @id/ references (aapt2 accepts them): pre-declare every id used anywhere
mkdir -p "$APP/values"
{ echo '<resources>'
  { grep -rhoE --include='*.xml' '@\+?id/[A-Za-z0-9_]+' "$APP" "$U" || true; } | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$APP/values/zz_ids.xml"

assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")   # packed into the apk, as the app's assets
aapt package -f --no-crunch --auto-add-overlay -m -J "$GEN" \
  -M "$MANIFEST" -S "$APP" "${res[@]}" "${assets[@]}" -I "$FW" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

if [ ${#navs[@]} -gt 0 ]; then   # R.navigation.X = R.xml.X (insert before the closing brace of R)
  R=$GEN/${APPPKG//.//}/R.java
  cls="    public static final class navigation {"
  for f in "${navs[@]}"; do cls+=" public static final int $f=R.xml.$f;"; done
  sed -i '$ d' "$R"; printf '%s }\n}\n' "$cls" >> "$R"
fi

# BuildConfig, as the Android build writes it (only what the code reads)
mkdir -p "$GEN/${APPPKG//.//}"
cat > "$GEN/${APPPKG//.//}/BuildConfig.java" <<JAVA
package $APPPKG;

public final class BuildConfig {
  public static final String APPLICATION_ID = "$APPPKG";
}
JAVA

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APPPKG
PROPS
