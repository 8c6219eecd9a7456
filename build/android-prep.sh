#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aars, puts their classes into target/classes, and runs
# Debian's aapt over the app's and the AARs' resources: app R.java, library R classes, resources.ap_.
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"; T="${1:-$BASE/target}"; AARS="$T/aars"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
STAMP="$T/aapt/.stamp"
if [ -f "$STAMP" ] && [ -z "$(find "$BASE/pom.xml" "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" "$AARS" "$0" -newer "$STAMP" -print -quit 2>/dev/null)" ] \
   && [ -f "$T/classes/.aar-classes" ]; then echo "android-prep: up to date"; exit 0; fi
rm -rf "$T/aapt" "$T/generated-sources/aapt"; mkdir -p "$T/aapt" "$T/generated-sources/aapt" "$T/classes"
RES_ARGS=(-S "$BASE/src/main/res"); declare -A PKGS=()
for aar in "$AARS"/*.aar; do
  name="$(basename "$aar" .aar)"; d="$AARS/$name"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q -o "$aar")
  # keep META-INF/*.kotlin_module: kotlinc finds top-level and extension functions through them
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-isms that aapt v1 refuses
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    if [ -f "$d/R.txt" ] && grep -q '^int id ' "$d/R.txt"; then   # forward @id refs in AAR layouts
      mkdir -p "$d/res/values"
      { echo '<resources>'; awk '$1=="int" && $2=="id" {print "  <item type=\"id\" name=\"" $3 "\"/>"}' "$d/R.txt"; echo '</resources>'; } > "$d/res/values/zz_aar_ids.xml"
    fi
    RES_ARGS+=(-S "$d/res")
  fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && [ -s "$d/R.txt" ] && PKGS[$pkg]+=" $d/R.txt"
done
touch "$T/classes/.aar-classes"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
AAPT=(aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml"
  "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/aapt"
  --output-text-symbols "$T/aapt" -F "$T/aapt/resources.ap_")
echo "${AAPT[*]}" > "$T/aapt/aapt.cmd"
if ! "${AAPT[@]}" > "$T/aapt/aapt.log" 2>&1; then cat "$T/aapt/aapt.log" >&2; exit 1; fi
grep -v 'nothing matches overlay file' "$T/aapt/aapt.log" >&2 || true
for pkg in "${!PKGS[@]}"; do
  out="$T/generated-sources/aapt/${pkg//.//}/R.java"; [ -f "$out" ] && continue   # app package: aapt wrote it
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -f "$BASE/build/lib-r.awk" "$T/aapt/R.txt" ${PKGS[$pkg]} > "$out" 2>>"$T/aapt/lib-r.log"
done
echo "android-prep: $(ls "$AARS"/*.aar | wc -l) AARs, ${#PKGS[@]} library R classes, $T/aapt/resources.ap_"
touch "$STAMP"
