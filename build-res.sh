#!/bin/sh
# Run by Maven (antrun): copies the libraries of deps.txt (g:a:v[:aar], not transitive: androidx POMs don't resolve in
# Maven) into target/aar, explodes their jars into target/classes, links the app's and the AARs' resources with Debian's aapt into target/resources.ap_, writes the R classes,
# the Compose resources (gen-compose-res.py) and Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
J=${JAVA_BIN:-$(dirname "$(readlink -f "$(which javac)")")}
mkdir -p "$T/classes" "$T/aar-x" "$T/assets" "$T/test-classes/com/android/tools"
if [ ! -d "$T/aar" ]; then
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>deps</artifactId><version>1</version>'
    echo '<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>'
    echo '<outputDirectory>aar</outputDirectory><prependGroupId>true</prependGroupId><artifactItems>'
    sed -E 's#^([^:]+):([^:]+):([^:]+)(:(aar))?$#<artifactItem><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>\5</type></artifactItem>#; s#<type></type>##' deps.txt
    echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > "$T/deps.xml"
  ${MVN:-mvn} -q -B -f "$T/deps.xml" dependency:copy
fi
for a in "$T"/aar/*; do
  n=$(basename "$a"); d="$T/aar-x/$n"
  [ -d "$d" ] && continue
  mkdir -p "$d"
  case "$n" in
    *.jar) (cd "$T/classes" && "$J/jar" xf "$a") ;;
    *) (cd "$d" && "$J/jar" xf "$a"); for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && "$J/jar" xf "$j"); done ;;
  esac
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
pkgs=""; resargs=""
for d in "$T"/aar-x/*.aar/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs $p"
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1 reads neither aapt2's <id name="x"/> nor attributes newer than Debian's framework-res (API 29)
    s="$T/res-staged/$(basename "$d")"; rm -rf "$s"; mkdir -p "$s"; cp -r "$d/res/." "$s/"
    find "$s" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    find "$s" -name '*.xml' -exec sed -i -E '/<attr name="android:(lStar)"[[:space:]]*\/>/d; s# android:lStar="[^"]*"##g' {} +
    resargs="$resargs -S $s"
  fi
done
rm -rf "$T/r-gen" && mkdir -p "$T/r-gen"
python3 gen-compose-res.py
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $resargs \
  -I "$FW" -A "$T/assets" -F "$T/resources.ap_" -J "$T/r-gen" >"$T/aapt.log" 2>&1 || { cat "$T/aapt.log"; exit 1; }
# Debian's aapt writes one R.java: one copy per package, with the same ids (as --extra-packages would)
for p in org.cyvolor.shikiapp $pkgs; do
  mkdir -p "$T/r-gen/src/$p"; sed "s/^package .*;/package $p;/" "$T/r-gen/R.java" > "$T/r-gen/src/$p/R.java"
done
find "$T/r-gen/src" -name R.java > "$T/r-gen/files"
"$J/javac" -nowarn -d "$T/classes" @"$T/r-gen/files"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=org.cyvolor.shikiapp
EOP
