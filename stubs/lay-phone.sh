#!/bin/sh
# Stand-in phone: lays a fresh rooted phone with an SD card at the phone's absolute paths
# (/system, /data, /sdcard, and its own state in /phone). A path that exists and is not the
# stand-in's own is left alone, and nothing is laid.
. "$(dirname "$0")/phone.sh"
bin=$(cd "$(dirname "$0")/bin" && pwd)

for p in /system /data $PHONE; do
	if [ -e $p ] && [ ! -e $p/.standin ]; then
		echo "lay-phone: $p exists and is not the stand-in's" >&2
		exit 1
	fi
done
if [ -e /sdcard ] && [ "$(readlink /sdcard)" != $CARD/p1 ]; then
	echo "lay-phone: /sdcard exists and is not the stand-in's" >&2
	exit 1
fi
rm -rf /system /data $PHONE /sdcard

mkdir -p /system/bin /system/etc /system/app /data/app /data/app-private /data/system $CARD/p1 $CARD/p2
touch /system/.standin /data/.standin $PHONE/.standin
ln -s "$bin/su" /system/bin/su
ln -s "$(command -v dash || echo /bin/sh)" /system/bin/sh
printf 'ro.product.model=%s\nro.build.display.id=standin-1\n' $MODEL > /system/build.prop
printf '#!/system/bin/sh\n# boot script of the phone\n' > $BOOT_SCRIPT
chmod 755 $BOOT_SCRIPT
head -c 20480 /dev/zero > /system/app/Settings.apk
for app in com.example.notes com.example.weather com.example.chess; do
	head -c 409600 /dev/zero > /data/app/$app-1.apk
done
echo '<packages />' > /data/system/packages.xml

# a 1977MB card: 1 fat32 (the /sdcard), 2 ext2
echo 1977 > $CARD/size
printf '1 fat32 0 1500\n2 ext2 1500 1977\n' > $CARD/table
ln -s $CARD/p1 /sdcard
# internal storage, in MB
echo 512 > $PHONE/data_size
base_mounts > $MOUNTS
