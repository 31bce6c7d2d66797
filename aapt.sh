# In a module's target/: unzips the AARs, links R and app.ap_, compiles R, points Robolectric at them.
set -e
rm -rf aars; mkdir -p aars classes r test-classes/com/android/tools
res= pkgs=
for f in aar/*.aar; do
  d=aars/$(basename $f .aar); unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d classes; done
  if [ -d $d/res ]; then
    grep -rlE '<id name=|<attr format|"@id/' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g'
    res="$res -S $d/res"; pkgs="$pkgs:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)"
  fi
done
m=$PWD/../src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $m -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_ \
  -S ../src/main/res $res --extra-packages ${pkgs#:}
javac -d classes $(find r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s/app.ap_\n' $m $PWD > test-classes/com/android/tools/test_config.properties
