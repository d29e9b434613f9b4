#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar and makes R and the resource
# package with Debian's aapt (packages aapt and android-framework-res). Run by Maven in
# generate-sources; argument: the resource package to write.
set -euo pipefail
apk=$1
t=target

# Each AAR's classes go beside the project's own: main ones into target/classes, test ones into
# target/test-classes. A main AAR's res and manifest are kept under target/aar-res/<name> for aapt.
unpack() { # $1 main or test, $2 classes folder
  local aar d
  for aar in $t/aar/$1/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-res/$1/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" "$2"
    # Exit code 11: some AARs hold no res or classes.jar.
    unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]
    if [ -f "$d/classes.jar" ]; then
      unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]
    fi
    # aapt v1 knows only the long form of an id declaration.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' \
        -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
  done
}
unpack main $t/classes
unpack test $t/test-classes

# Nothing to do when the resource package is newer than every input.
if [ -f "$apk" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $t/aar-res/main -newer "$apk" | head -1)" ]; then
  exit 0
fi

res=(-S src/main/res)
packages=()
for d in $t/aar-res/main/*; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $t/generated-sources/r
mkdir -p $t/generated-sources/r
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J $t/generated-sources/r --extra-packages "${packages[*]}" -F "$apk"
