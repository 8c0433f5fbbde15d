#!/usr/bin/env bash
# Build step that pom.xml runs before Kotlin compiles: unpacks the AARs that copy-dependencies left
# in target/aar (classes into target/classes, androidx.test's into target/test-classes), links the
# app's and the AARs' resources with Debian's aapt into R (target/gen) and target/resources.ap_,
# and writes the test_config.properties that Robolectric reads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aars" && mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/gen"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/classes
    case $(basename "$aar") in androidx.test*) out=$T/test-classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -d "$d/res" ] || continue
    # aapt 1 lacks what came after API 29 and the aapt2-only forms; rewrite those.
    rm -rf "$d"/res/*-v3[0-9]*
    find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    if [ -s "$d/R.txt" ]; then
        # Every id of the library, in an overlay of its own, so that @id/x links before its @+id/x.
        mkdir -p "$d/ids/values"
        { echo '<resources>'; awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' "$d/R.txt"; echo '</resources>'; } > "$d/ids/values/ids.xml"
        res+=(-S "$d/ids")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
    res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.cytetra.minecraftmapmodes
PROPS
