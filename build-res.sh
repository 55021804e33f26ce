#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that target/aar holds, puts their classes in
# target/classes (those of target/aar-test, the test-only AARs, in target/test-classes), and makes R (app and every library package with resources) and the resource APK with aapt.
set -e
framework_res=$1
cd target/aar
for a in *.aar; do
  rm -rf "${a%.aar}"
  unzip -q -o "$a" -d "${a%.aar}"
done
mkdir -p ../classes
for j in */classes.jar; do
  unzip -q -o "$j" -d ../classes -x 'META-INF/*'
done
mkdir -p ../test-classes
for a in ../aar-test/*.aar; do
  unzip -q -o -p "$a" classes.jar > ../aar-test/classes.jar
  unzip -q -o ../aar-test/classes.jar -d ../test-classes -x 'META-INF/*'
done
cd ../..
res=()
pkgs=()
for d in target/aar/*/; do
  if [ -d "${d}res" ]; then
    res+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework_res" -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
