#!/bin/sh
# Resource step: unpacks the AARs into target/classes, then Debian's aapt writes the R classes
# of Capacitor and the AARs into target/gen and packs all resources and assets into target/app.apk.
set -e
[ -d node_modules ] || npm install
C=node_modules/@capacitor/android/capacitor/src/main
cd target && rm -rf aars gen && mkdir -p aars gen classes
res="-S ../src/main/res -S ../$C/res" pkgs=com.getcapacitor.android
for a in aar/*.aar; do
  d=aars/$(basename $a .aar) && unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ ! -d $d/res ] || res="$res -S $d/res"
done
sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' aars/*/res/values*/*.xml
aapt package -f -m -J gen -F app.apk -M ../src/main/AndroidManifest.xml $res -A ../src/main/assets -A ../$C/assets \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay --extra-packages $pkgs
rm gen/com/pelbeto/novel_reader/R.java
