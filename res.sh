#!/usr/bin/env bash
# Called by the build: unpacks each AAR's classes into target/classes, makes R with Debian's aapt
# and writes the resource apk and test_config.properties that Robolectric reads.
set -e
top=$PWD
cd target/aar
res=() packages=()
for aar in *.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d ../classes -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$PWD/$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
# aapt 1 refuses <id name="..."/> in values.xml.
sed -i 's/<id name=/<item type="id" name=/' */res/values/values.xml
cd "$top"
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
packages=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.apk
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$top/target/resources.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.valbeRen
EOF
