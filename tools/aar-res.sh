#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources (cwd = ${basedir}).
#  1. unzip the .aar files that maven-dependency-plugin copied to target/aar/{main,test}; extract their
#     classes.jar (+ libs/*.jar) into target/aar-classes/{main,test} and the main ones also into target/classes
#  2. run Debian's aapt once over src/main/res + every AAR's res: R.java for the app package
#     and for every AAR package (--extra-packages), plus the binary resources apk for Robolectric.
set -euo pipefail
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

unpack_aars() { # $1 = dir where maven-dependency-plugin copied the .aar files
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d="${f%.aar}"
    rm -rf "$d"   # always fresh: fix_res below edits these files in place
    unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || [ $? -eq 11 ] # 11: a pattern matched nothing
  done
}
unpack_aars $T/aar/main
# the test copy holds every AAR: keep only the test-only ones (androidx.test:monitor, espresso-idling-resource ...)
for f in $T/aar/test/*.aar; do [ -f "$T/aar/main/$(basename "$f")" ] && rm -f "$f"; done
unpack_aars $T/aar/test

extract_classes() { # $1 = dir with unpacked AARs, $2 = destination classes dir
  mkdir -p "$2"
  for aar in "$1"/*/; do
    [ -d "$aar" ] || continue
    for j in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qqo "$j" -d "$2"
    done
  done
  rm -f "$2/META-INF/photoview_release.kotlin_module" # Kotlin 2.1 metadata, which kotlinc 1.7 cannot parse
  return 0
}
# main AAR classes: target/aar-classes/main (for kotlinc) and target/classes (for javac + tests);
# test-only AARs (androidx.test:monitor ...): target/aar-classes/test (surefire additionalClasspathElements)
rm -rf $T/aar-classes
extract_classes $T/aar/main $T/aar-classes/main
extract_classes $T/aar/test $T/aar-classes/test
mkdir -p $T/classes && cp -a $T/aar-classes/main/. $T/classes/
rm -f $T/classes/META-INF/MANIFEST.MF

# AAR res was written for aapt2; Debian's aapt (v1, Android 10) needs a few rewrites:
#  <id name=x/> -> <item type="id" name=x/>; no format= on android: attrs;
#  android:lStar (API 31) is not in framework-res 29: turn it into a local attr named android_lStar, so that
#  R.styleable.ColorStateListItem_android_lStar, which androidx.core's bytecode reads, still exists (never set)
fix_res() {
  find "$1" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr format="float" name="android_lStar"/>#g'
}
fix_res $T/aar/main

# res dirs and packages of the main AARs
RES_ARGS=(); PKGS=()
for aar in $T/aar/main/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  [ -d "$aar/res" ] && RES_ARGS+=(-S "$aar/res")
done
# aapt v1 rejects a forward reference @id/x before @+id/x (aapt2 accepts it): declare every id used in the app's res
mkdir -p $T/generated-res/values
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res || true; } | sed -E 's#@\+?id/##' | sort -u | sed -E 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > $T/generated-res/values/spike_all_ids.xml

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
mkdir -p $T/generated-sources/r $T/assets
echo "aapt: ${#RES_ARGS[@]} res args, extra packages: $EXTRA"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res -S $T/generated-res "${RES_ARGS[@]}" \
  -A $T/assets \
  -I "$FRAMEWORK" \
  -J $T/generated-sources/r \
  --extra-packages "$EXTRA" \
  -F $T/resources.ap_
