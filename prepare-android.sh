#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin): unpacks the AAR libraries that
# maven-dependency-plugin copied to target/aar (their classes into target/classes, the test ones
# into target/test-classes), compiles the resources with Debian's aapt into target/resources.ap_
# and R classes into target/generated-sources/r, and makes the TLS key of the server stand-in.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
libres=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  case "$aar" in */test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out"; fi
  case "$name" in appcompat-v7-*|caldroid-*) libres+=(-S "$dir/res") ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${libres[@]}" --extra-packages android.support.v7.appcompat:com.caldroid \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
if [ ! -f "$T/stub-tls.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$T/stub-tls.p12" -storepass changeit -keypass changeit \
    -dname "CN=www.tracker.example" -ext SAN=dns:www.tracker.example,dns:www.tracker-service.example,dns:www.service-host.example >/dev/null 2>&1
fi
