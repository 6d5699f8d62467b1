#!/usr/bin/env bash
# Run by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the class path, links the app's resources with theirs through Debian's aapt and
# writes the file that tells Robolectric where the linked resources and the manifest are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
for a in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  d=$t/aars/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  out=$t/classes; [[ $a == */aar-test/* ]] && out=$t/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [[ $a != */aar-test/* && -d $d/res ]] && res+=(-S "$d/res")
done
# aapt v1 reads neither <id name=…/>, format= on an android: attr in a declare-styleable, nor a forward "@id/.
sed -i 's#<id name=#<item type="id" name=#' "$t"/aars/{lifecycle-runtime,lifecycle-viewmodel,savedstate}-[0-9]*/res/values/values.xml
sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$t"/aars/constraintlayout-*/res/values/values.xml
sed -i 's#"@id/#"@+id/#g' "$t"/aars/material-*/res/layout*/*.xml
packages=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.core
packages+=:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:com.google.android.material
packages+=:androidx.recyclerview:androidx.savedstate:androidx.swiperefreshlayout:androidx.transition:androidx.viewpager2
packages+=:com.google.zxing.client.android
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" -J "$t/generated-sources/r" --extra-packages $packages -S src/main/res "${res[@]}"
# The committed R.java files hold the app's and coordinatorlayout's ids; public.xml pins them.
rm "$t/generated-sources/r/dz/univ/naama/presence/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=dz.univ.naama.presence
EOF
