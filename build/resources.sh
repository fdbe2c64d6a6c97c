#!/bin/bash
# Unzips the AARs that copy-dependencies put in target/aar: their classes go to target/classes,
# their res/ is linked by Debian's aapt with the app's res into R and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x "${R_OUT:-$T/generated-sources/r}"
mkdir -p $T/aar-x $T/classes $T/aar-classes "${R_OUT:-$T/generated-sources/r}"
RES_ARGS=()
PKGS=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d=$T/aar-x/$n
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/aar-classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
cp -r $T/aar-classes/. $T/classes/
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I $FW --extra-packages "$EXTRA" \
  -J "${R_OUT:-$T/generated-sources/r}" -F "${APK_OUT:-$T/resources.ap_}"
