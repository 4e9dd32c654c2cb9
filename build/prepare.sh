#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (main) and target/aar-test (tests only) onto the class
# paths, makes R.java and the resource APK with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/unpacked"
res_args=() packages=()
for kind in aar aar-test; do
  out=$T/classes; [ $kind = aar-test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T/$kind"/*.aar; do
    dir=$T/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ $kind = aar ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # support-compat's res clashes with androidx.core's; its R is still made from the others.
    if [ -d "$dir/res" ] && [[ $aar != */support-compat-* ]]; then
      # aapt v1 rejects the <id name="x"/> shorthand.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
      res_args+=(-S "$dir/res")
    fi
  done
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.soltario.xiecang
PROPS
