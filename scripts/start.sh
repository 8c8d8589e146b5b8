#!/usr/bin/env bash
# Starts the app under Robolectric as a first launch would: SplashScreenActivity, then the screen it
# opens (src/test/java/com/zalrirel/zenvilin/StartApp.kt); prints that screen's texts and where its
# PNG is. Robolectric draws natively only on x86_64 Linux, macOS and Windows; elsewhere texts only.
set -euo pipefail
cd "$(dirname "$0")/.."
out="$PWD/target/start"
rm -rf "$out" && mkdir -p "$out"
mode=LEGACY
case "$(uname -s)/$(uname -m)" in
    Linux/x86_64|Darwin/*) mode=NATIVE ;;
esac
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.out="$out" -Drobolectric.graphicsMode="$mode" > "$out/mvn.log" 2>&1 \
    || { tail -40 "$out/mvn.log"; exit 1; }
cat "$out/screen.txt"
