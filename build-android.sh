#!/usr/bin/env bash
# Unpacks the AARs that Maven fetched, puts their classes on the class path and compiles the
# resources of the app and of every AAR with Debian's aapt into R classes and a resource package
# that Robolectric reads. Usage: build-android.sh <build dir>
set -euo pipefail
T=$1
P=$(cd "$(dirname "$0")" && pwd)
rm -rf "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-libs/com/android/tools" "$T/generated-sources/r"
res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  case "$name" in
    monitor-*) dest="$T/test-libs" ;;
    *) dest="$T/classes" ;;
  esac
  if [ ! -f "$dir/.unpacked" ] || [ ! -d "$dest" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    # Three fixes that aapt 1 and Debian's framework need.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<macro /,/<\/macro>/d' \
      -e '/<attr name="android:lStar"/d' \
      -e 's# android:lStar="[^"]*"##g' {} +
    touch "$dir/.unpacked"
  fi
  case "$name" in monitor-*|material-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-libs/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_custom_package=com.example.unitv
EOF
