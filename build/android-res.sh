#!/usr/bin/env bash
# Runs at generate-sources: takes in the AARs' classes and resources, makes R and the resource
# package with aapt, and builds the engine's native stand-in libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/res $T/native $T/aar-x

extra=com.elvivo.core
res_args=()
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../aar/$name.aar")
    [ -f "$dir/classes.jar" ] && (cd $T/classes && jar xf "../aar-x/$name/classes.jar")
  fi
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf $T/classes/META-INF

if [ -f $T/monitor/monitor.aar ] && [ ! -f $T/monitor/classes.jar ]; then
  (cd $T/monitor && jar xf monitor.aar classes.jar)
fi

aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" $( [ -d src/main/assets ] && echo "-A src/main/assets") -I $FRAMEWORK -F $T/res/resources.ap_ \
  --extra-packages "$extra"

for c in stubs/native/*.c; do
  gcc -shared -fPIC -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
