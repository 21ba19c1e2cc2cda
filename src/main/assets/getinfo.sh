#!/system/bin/sh
# getinfo.sh info: prints what is needed to add this phone to App2Card's device list, and
# leaves /sdcard/MyDevice.tar with the phone's boot scripts and App2Card's settings.
[ "$1" = info ] || exit 1
echo "Model: $(grep '^ro.product.model=' /system/build.prop | cut -d= -f2)"
boot=$(ls /system/bin/mot_boot_mode /system/etc/install-recovery.sh /system/bin/sysinit /system/etc/init.goldfish.sh 2>/dev/null)
echo "Boot scripts:" $boot
echo "Mounts:"
mount
echo "SD card:"
parted -s /dev/block/mmcblk0 print
echo "App2Card:"
ls -lR /system/app2card 2>/dev/null
rm -f /sdcard/MyDevice.tar
files=$boot
[ -d /system/app2card/settings ] && files="$files /system/app2card/settings"
[ -n "$files" ] && tar -cf /sdcard/MyDevice.tar $files 2>/dev/null
exit 0
