#!/usr/bin/env bash
# Android's part of the build, run by Maven at generate-sources: unpacks the AARs that Maven copied
# to target/aar (their classes into target/classes), compiles the app's resources with theirs through
# Debian's aapt, and writes R, BuildConfig and Robolectric's test_config.properties.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
app=com.selvolio.driver.fleet
t=target
gen=$t/generated-sources/android
rm -rf "$t/aar-x" "$t/aar-res" "$gen"
mkdir -p "$t/aar-x" "$t/aar-res" "$t/classes" "$gen"

res_args=()
packages=(cz.drariren.wddriver)
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    x=$t/aar-x/$name
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
    packages+=("$package")
    r=$t/aar-res/$name
    mkdir -p "$r"
    for dir in "$x"/res/*; do
        # Debian's aapt knows the API 29 framework: folders for API 30 and later are left out.
        [[ $(basename "$dir") =~ -v(3[0-9]|[4-9][0-9])($|-) ]] && continue
        cp -r "$dir" "$r/"
    done
    # Newer library syntax that aapt v1 rejects. android:lStar (API 31) becomes an own attribute
    # android_lStar, never set, so R keeps the ColorStateListItem_android_lStar that androidx.core reads.
    find "$r" -name '*.xml' -path '*/values*' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr\s[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
        s/(<attr)\s+format="[^"]*"(\s[^>]*?name="android:[^"]*")/$1$2/g;
        s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;' {} +
    find "$r" -name '*.xml' -path '*/layout*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    find "$r" -name '*.xml' -exec perl -pi -e 's/\s+android:lStar="[^"]*"//g' {} +
    res_args+=(-S "$r")
done

extra=$(IFS=:; echo "${packages[*]}")
main_res=()
[ -d src/main/res ] && main_res=(-S src/main/res)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${main_res[@]}" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} -A src/main/assets -I "$framework" -J "$gen" -F "$t/app.ap_"

mkdir -p "$gen/${app//.//}"
cat > "$gen/${app//.//}/BuildConfig.java" <<EOF
package $app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "$app";
    public static final int VERSION_CODE = $(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml);
}
EOF

mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/app.ap_
android_merged_manifest=src/main/AndroidManifest.xml
android_custom_package=$app
EOF
