#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the androidx .aar files, runs Debian's aapt
# for the R classes and the resource package that Robolectric reads, and makes the TLS key store
# of the stand-in site. Arguments: framework-res.apk, key store password.
set -euo pipefail
fw=$1; pass=$2; t=target
# nothing to redo while the resource package is newer than every input
if [ ! -f $t/aapt/resources.ap_ ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml \
        $t/aars tools/prepare.sh -newer $t/aapt/resources.ap_ -print -quit)" ]; then
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/aapt
for f in $t/aars/*.aar; do
    n=$(basename "$f" .aar); d=$t/aar/$n
    unzip -q -o "$f" -d "$d"
    case $n in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'; fi
    # aapt 10 reads neither <id name=".."/> nor a format on a redeclared android: attribute
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
done
res=()
for n in appcompat.appcompat appcompat.appcompat-resources constraintlayout.constraintlayout \
        recyclerview.recyclerview fragment.fragment activity.activity \
        vectordrawable.vectordrawable-animated vectordrawable.vectordrawable drawerlayout.drawerlayout \
        viewpager.viewpager customview.customview loader.loader core.core \
        lifecycle.lifecycle-viewmodel-savedstate lifecycle.lifecycle-runtime \
        lifecycle.lifecycle-viewmodel savedstate.savedstate; do
    if [ -d "$t/aar/androidx.$n/res" ]; then res+=(-S "$t/aar/androidx.$n/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" -S src/main/res "${res[@]}" \
    -A src/main/assets \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.recyclerview:androidx.fragment:androidx.core:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
    -J $t/generated-sources/r -F $t/aapt/resources.ap_
fi
if [ ! -f $t/stubs-keystore.p12 ]; then
    keytool -genkeypair -alias site -keyalg RSA -keysize 2048 -validity 3650 -dname CN=quizapp.example \
        -ext SAN=dns:quizapp.example,dns:www.quizapp.example,dns:quizsite.example,dns:www.quizsite.example,dns:www.quizshop.example \
        -storetype PKCS12 -keystore $t/stubs-keystore.p12 -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
fi
