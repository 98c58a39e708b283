#!/usr/bin/env bash
# Installs the Debian tools the Maven build needs: aapt (makes R.java and the
# resource apk), android-framework-res (framework-res.apk for aapt -I) and unzip
# (unpacks the AARs). Does nothing when they are already there.
set -euo pipefail
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if command -v aapt >/dev/null 2>&1 && command -v unzip >/dev/null 2>&1 && [ -f "$FRAMEWORK_RES" ]; then
  exit 0
fi
SUDO=""
if [ "$(id -u)" -ne 0 ]; then SUDO="sudo"; fi
echo "setup-android-tools: installing aapt android-framework-res unzip" >&2
$SUDO apt-get update -qq
DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq --no-install-recommends \
  aapt android-framework-res unzip >/dev/null
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ]
