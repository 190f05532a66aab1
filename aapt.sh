#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar: their classes go into target/classes,
# their resources (but the old support library's, which clash with androidx's) go to aapt,
# which writes R for the app and each library, and the resource APK that Robolectric reads.
set -e
cd target
rm -rf aar-x && mkdir -p aar-x classes generated-sources/r
res=() pkgs=()
for aar in aar/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    case "$dir" in aar-x/com.android.support.*|aar-x/android.arch.*) continue ;; esac
    if [ -n "$(ls "$dir"/res 2>/dev/null)" ]; then
        res+=(-S "$dir"/res)
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -1)")
    fi
done
# aapt 1 knows neither <id name=""/> nor the API 31 attribute android:lStar.
grep -rl '<id name=' aar-x/*/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
grep -rl 'name="android:lStar"' aar-x/*/res | xargs -r sed -i 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J generated-sources/r -F app.apk
