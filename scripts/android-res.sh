#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar-files, puts their classes.jar contents on the class path (target/classes; androidx
# test AARs into target/aar-test-classes, which surefire adds), and runs Debian's aapt to make
# R.java for the app (with the stand-ins' stubs/res) and each library package (the PayUmoney SDK's
# two from stubs/res), and the resource apk (with the AARs' assets) and test_config.properties
# that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/assets
mkdir -p $t/assets $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

res_args=() packages=()
for aar in $t/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case $name in androidx.*) classes=$t/aar-test-classes ;; *) classes=$t/classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  fi
  case $name in androidx.*) continue ;; esac
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $t/assets/
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
extra=$(IFS=:; echo "${packages[*]}"):com.payumoney.graphics:com.payumoney.sdkui
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res_args[@]}" \
  -A $t/assets -I "$framework" --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=av.app.timetravel.lite
EOF
