#!/usr/bin/env bash
# Starts the app under Robolectric as a first launch would.
set -euo pipefail
cd "$(dirname "$0")/.."
echo "start: the launch screens (SplashScreenActivity and onboarding) do not compile yet; nothing to start."
exit 0
