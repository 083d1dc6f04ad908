#!/usr/bin/env bash
# Lo que Maven no hace con los AAR de androidx: desempaqueta sus clases en target/classes (las de
# pruebas en target/test-classes), crea con aapt la tabla de recursos y las clases R de cada
# biblioteca, y escribe la configuración de recursos que lee Robolectric. Lo llama pom.xml.
set -euo pipefail
cd "$(dirname "$0")"
T=target
HECHO=$T/recursos.hecho
if [ -f $HECHO ] && [ $HECHO -nt pom.xml ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $HECHO)" ]; then
    exit 0
fi
rm -rf $T/aar-x $T/r-gen
mkdir -p $T/aar-x $T/r-gen $T/classes $T/test-classes $T/assets
paquetes=()
res=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
    nombre=$(basename "$aar" .aar)
    destino=$T/classes
    if [[ $aar == */test/* ]]; then
        [ -f $T/aar/main/$nombre.aar ] && continue
        destino=$T/test-classes
    fi
    d=$T/aar-x/$nombre
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $destino
    done
    [ $destino = $T/classes ] || continue
    if [ -d "$d/res" ]; then
        # aapt 1 (API 29) no lee <id name="x"/>, las carpetas -vNN de más de 29 ni android:lStar.
        find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${paquetes[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$extra" -J $T/r-gen -F $T/resources.ap_
# El R de la app es el que está escrito a mano en src/main/java.
rm -f $T/r-gen/com/callerix/close/android/R.java
javac -nowarn -d $T/classes $(find $T/r-gen -name R.java)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<FIN
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.callerix.close.android
FIN
touch $HECHO
