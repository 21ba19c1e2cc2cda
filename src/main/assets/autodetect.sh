#!/system/bin/sh
# Prints the path of the phone's boot script, the script that the phone runs at boot and that
# App2Card hooks into.
for f in /system/bin/mot_boot_mode /system/etc/install-recovery.sh /system/bin/sysinit /system/etc/init.goldfish.sh; do
	if [ -f $f ]; then
		echo $f
		exit 0
	fi
done
echo "boot script not found"
