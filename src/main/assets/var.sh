# App2Card's settings, sourced by its scripts. The app writes the device's values over the
# defaults when it installs this file.
script_path=/system/bin/mot_boot_mode
mmcblk0_path=/dev/block/mmcblk0p2
system_perm=775
other_perm=771
para=
other_owner=1000.1000
mount_system="mount -t auto -o rw,remount /dev/block/mtdblock6 /system"
mmc_device=/dev/block/mmcblk0
settings=/system/app2card/settings
ext_drive=/system/app2card/ext_drive
tmp_dir=/data/data/com.pelnevio.hainguyen273.app2card/.app2card_tmp
backup_dir=/sdcard/app2card/backups
