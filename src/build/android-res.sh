#!/usr/bin/env bash
# Android build steps Maven has no plugin for; called from maven-antrun-plugin.
#  unpack AAR_FILES_DIR OUT_DIR : unzip every *.aar into OUT_DIR/<name>/
#  aapt MANIFEST APP_RES AAR_DIR GEN_DIR OUT_APK FRAMEWORK_RES : app res + res/ of every AAR ->
#     resources APK for Robolectric + final-id R.java for the app and every AAR package with resources
set -euo pipefail
unpack() {
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    local d="$2/$(basename "$f" .aar)"; mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
  done
}
run_aapt() {
  local manifest=$1 app_res=$2 aar_dir=$3 gen_dir=$4 out_apk=$5 framework=$6 aar pkg
  command -v "${AAPT:-aapt}" >/dev/null && [ -f "$framework" ] ||
    { echo "need aapt + $framework: apt-get install aapt android-framework-res" >&2; exit 1; }
  local res_args=(-S "$app_res") packages=()   # first -S wins on conflicts: app overrides libraries
  for aar in "$aar_dir"/*/; do                 # name order; appcompat-v7 < support-* (their duplicates are identical)
    aar=${aar%/}
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
    res_args+=(-S "$aar/res")
    pkg=$(tr '\n' ' ' < "$aar/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && packages+=("$pkg")
  done
  rm -rf "$gen_dir"; mkdir -p "$gen_dir" "$(dirname "$out_apk")"
  "${AAPT:-aapt}" package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen_dir" -F "$out_apk"
}
case ${1:-} in
  unpack) shift; unpack "$@" ;;
  aapt) shift; run_aapt "$@" ;;
  *) echo "usage: $0 unpack|aapt ..." >&2; exit 2 ;;
esac
