#!/usr/bin/env bash
# Called by maven-antrun in generate-sources: $1 = target dir, $2 = app package.
# - unzips classes.jar (+ libs/*.jar) of every exploded AAR into target/classes (main scope)
#   or target/test-classes (test-only AARs such as androidx.test:monitor)
# - runs aapt over app res + every AAR res -> R.java (app + all library packages) and resources.ap_
# - writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
T=$1; PKG=$2; BASE=$(cd "$T/.." && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unzip_classes() { # aar-dir dest
  [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
  # kotlinc finds top-level functions (e.g. Fragment.findNavController) through the .kotlin_module files
  [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true
  for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null; done; true
}
fix_res() { # AAR res/ is written for aapt2; make aapt (v1) accept it
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g'
}
explode() { # target/aar-files/X/foo-1.0.aar -> target/aars/foo-1.0/ (skipped if up to date)
  local d="$T/aars/$(basename "$1" .aar)"
  [ "$d" -nt "$1" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -x 'jni/*' -d "$d"; fix_res "$d"; }
  echo "$d"
}
RES_ARGS=(); PKGS=(); declare -A MAIN=()
for a in "$T"/aar-files/main/*.aar; do
  d=$(explode "$a"); MAIN[$(basename "$a")]=1; unzip_classes "$d" "$T/classes"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
for a in "$T"/aar-files/all/*.aar; do
  [ -n "${MAIN[$(basename "$a")]:-}" ] || unzip_classes "$(explode "$a")" "$T/test-classes"
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)

# aapt (v1) has no "navigation" resource type: stage app res, move navigation*/ to xml*/, @navigation/ -> @xml/
APPRES="$T/app-res"; rm -rf "$APPRES"; cp -r "$BASE/src/main/res" "$APPRES"
for n in "$APPRES"/navigation*; do
  [ -d "$n" ] || continue; x="$APPRES/xml${n#"$APPRES"/navigation}"; mkdir -p "$x"
  for f in "$n"/*; do sed 's#"@id/#"@+id/#g' "$f" > "$x/$(basename "$f")"; done; rm -r "$n"  # forward @id refs need @+id in aapt v1
done
grep -rl '@navigation/' "$APPRES" | xargs -r sed -i 's#@navigation/#@xml/#g'

ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
# app res first: with aapt the leftmost -S wins
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$APPRES" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
