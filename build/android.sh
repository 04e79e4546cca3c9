#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs and the apklib,
# puts their classes on the class path, runs Debian's aapt for R.java and the resource apk,
# and writes the Robolectric test config.
set -euo pipefail
base=$1
target=$2
port=${3:-18080}
ftp_port=${4:-21}
fw=/usr/share/android-framework-res/framework-res.apk

unpack_aars() { # <aar folder> <classes folder>
  local from=$1 to=$2
  mkdir -p "$to"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    local name dir
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      (cd "$dir" && jar xf "$aar")
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd "$to" && jar xf "$j")
    done
    rm -rf "$to/META-INF"
  done
}

unpack_aars "$target/aar-files" "$target/classes"
unpack_aars "$target/test-aar-files" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=()
for apklib in "$target"/apklib-files/*.apklib; do
  [ -e "$apklib" ] || continue
  dir=$target/apklib/viewpagerindicator
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$apklib")
    rm -rf "$dir/libs"
    sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
      "$dir/src/com/viewpagerindicator/IcsLinearLayout.java"
  fi
  res_args+=(-S "$dir/res")
  packages+=(com.viewpagerindicator)
done
for aar in "$target"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  dir=$target/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# The manifest's hosts name the replacement backend's ports.
manifest=$target/android/AndroidManifest.xml
mkdir -p "$target/android"
ftp_host=127.0.0.1
[ "$ftp_port" = 21 ] || ftp_host=127.0.0.1:$ftp_port
sed -e "s/127\.0\.0\.1:18080/127.0.0.1:$port/g" \
    -e "s|android:name=\"ftpUrl\" android:value=\"127\.0\.0\.1\"|android:name=\"ftpUrl\" android:value=\"$ftp_host\"|" \
    "$base/src/main/AndroidManifest.xml" > "$manifest"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r" "$target/android"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${assets[@]}" -I "$fw" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/android/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.elvator.velmerio
EOF
