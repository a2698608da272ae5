#!/usr/bin/env bash
# Compiles the app's res together with the res of every AAR in target/aars.txt (Maven's
# dependency order) with aapt v1, as the Android Gradle plugin would with aapt2:
#   target/resources.ap_          resource APK (resources.arsc, manifest, assets) for Robolectric
#   target/generated-sources/r/   R.java for the app, for each AAR's package and EXTRA_PACKAGES
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Debian: android-framework-res (API 29)
EXTRA_PACKAGES=com.umeng.umzid
T=target
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] && command -v unzip >/dev/null ||
  { echo "aar.sh needs: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

IFS=: read -ra aars < "$T/aars.txt" || true   # written by maven-dependency-plugin; no final newline
rm -rf "$T/aar" "$T/generated-sources/r" && mkdir -p "$T/aar" "$T/generated-sources/r"
res=() packages=$EXTRA_PACKAGES
for aar in "${aars[@]}"; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" AndroidManifest.xml 'res/*' -d "$d" || [ $? = 11 ]   # 11: AAR without res/
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ]; then
    # aapt2 accepts <id name="x"/>; aapt v1 only knows <item type="id" name="x"/>.
    { grep -rlZ '<id ' "$d/res" || true; } | xargs -0r sed -i -E 's#<id (name="[^"]*")[[:space:]]*/>#<item type="id" \1/>#g'
    res+=(-S "$d/res")
  fi
done

# With several -S the left-most wins a conflict: the app first, then the AARs in dependency order.
aapt package -f -m --auto-add-overlay \
  -M ../src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S ../src/main/res "${res[@]}" $([ -d ../src/main/assets ] && echo -A ../src/main/assets) \
  -J "$T/generated-sources/r" --extra-packages "$packages" \
  -F "$T/resources.ap_"
