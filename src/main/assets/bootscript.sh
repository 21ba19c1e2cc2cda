#!/system/bin/sh
# App2Card's part of the phone's boot, run from the phone's boot script: applies a pending
# partition table once, then mounts the apps' ext2 partition.
. /system/app2card/settings/var.sh
$mount_system
for f in /data/partition.dat /data/data/com.pelnevio.hainguyen273.app2card/partition.dat $settings/partition.dat; do
	if [ -f $f ]; then
		sh $settings/partition.sh $f
		rm -f $f
	fi
done
# a run-once hook leaves the boot script, unless App2Card is installed
if [ -f $settings/.run_once ]; then
	rm -f $settings/.run_once
	[ -d $ext_drive ] || sed -i "\|sh $settings/bootscript.sh|d" $script_path
fi
sh $settings/app2card.sh init
