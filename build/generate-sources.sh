#!/usr/bin/env bash
# Runs at generate-sources: takes in the AARs' classes and resources, makes R and the resource
# package with aapt, builds the engine's native stand-in libraries and the stand-in server's keys.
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

# The stand-in server's TLS key, with each *.example host the code names, and a trust store for
# the clients (named by -Djavax.net.ssl.trustStore).
if [ ! -f $T/stub/truststore.jks ]; then
  mkdir -p $T/stub
  san=$(grep -v '^#' stubs/hosts | tr -s ' \t' '\n' | grep '\.example$' | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub.example \
    -ext "SAN=$san" -keystore $T/stub/server.jks -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $T/stub/server.jks -storepass changeit -file $T/stub/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $T/stub/stub.cer -keystore $T/stub/truststore.jks \
    -storepass changeit >/dev/null 2>&1
fi
