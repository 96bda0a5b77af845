#!/bin/bash
# Compiles src/main/res with aapt into R.java and the resource table Robolectric loads; unpacks AAR classes.
set -e
shopt -s nullglob
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/generated-sources/r $out/classes $out/aar-classes
res=(-S src/main/res); pkgs=()
for a in $out/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out/aar-classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt reads only the long form of an id declaration
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
mkdir -p $out/test-classes && cp -r $out/aar-classes/. $out/classes/
for a in $out/test-aar/*.aar; do unzip -p "$a" classes.jar > $out/test-aar/classes.jar && unzip -qo $out/test-aar/classes.jar -d $out/test-classes -x 'META-INF/*'; done

# the R classes that the project's own code imports besides com.evmerel.launcher2's
pkgs+=(com.android.launcher3 com.torviria.core com.torviria.widget.dialog com.torviria.widget.toolbar com.torviria.widget.scrollbar
  com.torviria.widget.vgearseekbar com.torviria.widget.tipspopupwindow com.torviria.widget.spinner com.torviria.widget.snackbar
  com.torviria.widget.selection com.torviria.widget.listitem com.torviria.widget.button com.torviria.widget.vbadgedrawable
  com.torviria.widget.popup com.torviria.widget.components com.torviria.widget.components.indexbar com.vivo.vivoblurview
  com.vivo.vivotitleview com.vivo.imageprocess com.norrivio com.iqoo.secure.outoftimeapp com.example.iconredrawmanager com.evmerel.quadetix
  com.evmerel.launcher2.aiecomm com.evmerel.launcher2.commonutils com.torviria.widget.edittext com.torviria.widget.recommend
  com.torviria.widget.recyclerview com.torviria.widget.tipscard com.torviria.widget.vclickdrawable com.vivo.aisdk com.vivo.aisdk.scenesys
  com.vivo.upgrade.library com.vivo.vipc com.vivo.widget.theme)
# outside code that no registry serves: built from stubs/ with the project
rm -rf $out/generated-sources/stubs; mkdir -p $out/generated-sources/stubs; cp -r stubs/. $out/generated-sources/stubs/
# stand-ins that build/stubs.py found not compiling yet stay out
sed -n '/stand-ins not yet compiling/,/not yet compiling -->$/s#.*<exclude>\(.*\)</exclude>.*#\1#p' pom.xml | while read -r f; do rm -f "$out/generated-sources/stubs/$f"; done
extra=$(IFS=:; echo "${pkgs[*]}")
# the animations and data files the code opens from assets
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r -F $out/resources.ap_ \
  ${extra:+--extra-packages $extra}
# every R, also those that only the libraries' own classes read (javac would build only the ones the sources name)
javac -J-Xmx2g -nowarn -encoding UTF-8 -d $out/classes $(find $out/generated-sources/r -name R.java)
