#!/usr/bin/env bash
# generate-sources step of the Maven build.
# 1. Links every file of src/main/java that is not on the pom's unbuilt list into target/src-built.
# 2. Unpacks the aar dependencies (their classes into target/classes, their res for aapt).
# 3. Runs aapt: R classes for yo.app, resources and each aar package, and target/resources.ap_ for Robolectric.
# 4. Compiles the JNI library src/main/c/rslibMp.c into target/native/librslibMp.so (needs gcc and libpng-dev).
#    Likewise src/main/c/hsv.c (ColorKiller's colour matching) into target/native/libhsv.so.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
read -r -a UNBUILT <<< "$(echo ${1:-})"

rm -rf $T/src-built
declare -A skip=()
for f in "${UNBUILT[@]}"; do skip[$f]=1; done
while IFS= read -r f; do
  rel=${f#src/main/java/}
  [[ -n ${skip[$rel]:-} ]] && continue
  mkdir -p "$T/src-built/$(dirname "$rel")"
  ln -s "$PWD/$f" "$T/src-built/$rel"
done < <(find src/main/java -type f \( -name '*.kt' -o -name '*.java' \))

mkdir -p $T/aars $T/classes $T/generated-sources/aapt
packages=resources
res_args=()
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/MANIFEST.MF'
    for jar in "$dir"/libs/*.jar; do [[ -f $jar ]] && unzip -qo "$jar" -d $T/classes -x 'META-INF/MANIFEST.MF'; done
    # aapt1 reads neither <id name="x"/> nor the android:lStar attribute of newer SDKs
    if [[ -d $dir/res ]]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
    fi
  fi
  if [[ -s $dir/R.txt ]]; then
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
done

mkdir -p src/main/res src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/aapt -F $T/resources.ap_ --extra-packages "$packages"

# the lStar attribute deleted above keeps its styleable index under the name the library code reads
for r in $(grep -rl 'ColorStateListItem_lStar' $T/generated-sources/aapt || true); do
  grep -q 'ColorStateListItem_android_lStar' "$r" ||
    sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' "$r"
done

# native library for the tests (surefire sets java.library.path=target/native); rebuilt only when the source is newer
if [[ ! $T/native/librslibMp.so -nt src/main/c/rslibMp.c ]]; then
  JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p $T/native
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" src/main/c/rslibMp.c -lpng -o $T/native/librslibMp.so
fi
if [[ ! $T/native/libhsv.so -nt src/main/c/hsv.c ]]; then
  JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p $T/native
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" src/main/c/hsv.c -lm -o $T/native/libhsv.so
fi
