#!/usr/bin/env bash
# IR SDK stand-in build: compiles the stand-in for the camera maker's native IR libraries (see
# hk_ir.c) into shared libraries in <outdir> for this machine, for JNA's jna.library.path.
# libhk_image and libhk_national_grid_image use libhk_ir (found next to them through $ORIGIN);
# the five libraries that nothing calls into are empty. Usage: build.sh <outdir>
set -euo pipefail
src=$(cd "$(dirname "$0")" && pwd)
out=$1
mkdir -p "$out"
cc=(${CC:-gcc} -shared -fPIC -O2 -Wall)
"${cc[@]}" -o "$out/libhk_ir.so" "$src/hk_ir.c" -lm
"${cc[@]}" -o "$out/libhk_image.so" "$src/hk_image.c" -L"$out" -lhk_ir -Wl,-rpath,'$ORIGIN'
"${cc[@]}" -o "$out/libhk_national_grid_image.so" "$src/hk_ng_image.c" -L"$out" -lhk_ir -Wl,-rpath,'$ORIGIN'
for lib in hk_log hk_common hk_ad_temp hk_imaging hk_ad_data; do
  "${cc[@]}" -o "$out/lib$lib.so" -x c /dev/null
done
