#!/system/bin/sh
# partition.sh FILE: gives the SD card the partition table in FILE, a line "TYPE START END"
# (MB) a partition. All data on the card is lost.
. /system/app2card/settings/var.sh
parted -s $mmc_device mklabel msdos
while read type start end || [ -n "$type" ]; do
	[ -n "$type" ] && parted -s $mmc_device mkpartfs primary $type $start $end
done < $1
