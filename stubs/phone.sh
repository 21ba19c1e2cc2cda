# Stand-in phone: the settings and helpers that its commands in stubs/bin share.
# The phone keeps its own state under $PHONE: the SD card (its size, its partition
# table and a folder a partition) and the mount table.
PHONE=/phone
CARD=$PHONE/card
MMC=/dev/block/mmcblk0
MOUNTS=$PHONE/mounts
BOOT_SCRIPT=/system/etc/install-recovery.sh
MODEL=StandIn

# The base mount table, as the phone has it after a boot.
base_mounts() {
	cat <<END
rootfs / rootfs ro 0 0
/dev/block/mtdblock3 /system yaffs2 ro 0 0
/dev/block/mtdblock5 /data yaffs2 rw,nosuid,nodev 0 0
/dev/block/vold/179:1 /sdcard vfat rw,dirsync,nosuid,nodev,noexec 0 0
END
}

# The card's partition table: a line a partition, "NUMBER TYPE START END" in MB.
part_line() {
	awk -v n="$1" '$1 == n' "$CARD/table"
}
