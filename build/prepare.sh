#!/usr/bin/env bash
# Android side of the Maven build (generate-sources): explodes the AARs that copy-dependencies put in
# target/aars, makes their res readable by Debian's aapt v1, runs aapt over the app's and the
# libraries' resources (R classes + the resource package Robolectric reads) and builds the C
# stand-ins under stubs/native into target/native.
set -euo pipefail
pkg="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
t="${TARGET_DIR:-$base/target}"
cd "$base"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar" "$t/generated-sources/r" "$t/native"

explode() { # $1 = aar, $2 = where its classes go
  local name; name=$(basename "$1" .aar)
  local d="$t/aar/$name"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    touch "$d/.done"
  fi
}
for a in "$t"/aars/main/*.aar; do explode "$a" "$t/classes"; done
for a in "$t"/aars/test/*.aar; do [ -e "$t/aars/main/$(basename "$a")" ] || explode "$a" "$t/test-classes"; done

# Rewrite what aapt v1 cannot read in the libraries' res (copies under target/aar only).
res_dirs=(); packages=()
for a in "$t"/aars/main/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
  [ -d "$d/res" ] || continue
  if [ ! -f "$d/.patched" ]; then
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#"@id/#"@+id/#g' \
      -e 's#@android:color/system_[a-z0-9_]*#\#ff808080#g'
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e \
      's#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g; s#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr $1#g; s#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="$1">$2</item>#g'
    touch "$d/.patched"
  fi
  res_dirs+=(-S "$d/res")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$pkg" | paste -sd: -)

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The R files carry megabytes of Javadoc; dropping comment lines speeds up javac.
find "$t/generated-sources/r" -name R.java -print0 | xargs -0 perl -0pi -e 's@/\*.*?\*/@@gs; s@\n\s*\n@\n@g'

# C stand-ins for the JNI libraries (stubs/native/<lib>/*.c -> target/native/lib<lib>.so).
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
for dir in stubs/native/*/; do
  [ -d "$dir" ] || continue
  lib=$(basename "$dir")
  libs=""; [ -f "$dir/LIBS" ] && libs=$(cat "$dir/LIBS")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$t/native/lib$lib.so" "$dir"/*.c $libs
done
