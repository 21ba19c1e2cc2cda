#!/system/bin/sh
# App2Card's commands, run as root by the app: moves apps between internal storage and the
# ext2 partition of the SD card, mounted at $ext_drive, and backs up, restores and wipes it.
# A script shows the app's controls by printing their XML, and reads the answer.
. /system/app2card/settings/var.sh
disabled=$settings/.app2card.disabled
hook="sh $settings/bootscript.sh"

is_mounted() {
	mount | grep -q " $ext_drive "
}

mount_ext() {
	insmod /system/app2card/drivers/ext2.ko
	mount -t ext2 $mmcblk0_path $ext_drive
}

# to_ext FILE: moves an app file to the same folder on the SD card, and leaves a link in its place
to_ext() {
	dir=$ext_drive/${1#/data/}
	dir=${dir%/*}
	mkdir -p $dir
	chmod $other_perm $dir
	chown $other_owner $dir
	mv -f $1 $dir/ && ln -s $dir/${1##*/} $1 && echo "Moved ${1##*/} to SD card"
}

# to_int LINK: brings the app that LINK points at on the SD card back in its place
to_int() {
	app=$(readlink $1)
	case $app in
	$ext_drive/*) rm $1 && mv $app $1 && echo "Moved ${1##*/} to internal storage";;
	*) return 1;;
	esac
}

backup() {
	apps=$(cd $ext_drive 2>/dev/null && ls -d app app-private 2>/dev/null)
	if ! is_mounted || [ -z "$apps" ]; then
		echo "<func name='toastmsg' message='No apps on SD card to back up' time='short'></func>"
		return 1
	fi
	name=$(date +%y%m%d%H%M%S).tar
	mkdir -p $backup_dir/ext
	echo "<func name='progress' id='backup' action='create' title='Backup' message='Backing up the apps on SD card...'></func>"
	# a small tar can end before the progress screen listens, and its dismiss would go unseen
	sleep 1
	(cd $ext_drive && tar -cf $backup_dir/ext/$name $apps)
	echo "<func name='progress' id='backup' action='dismiss'></func>"
	echo "<func name='toastmsg' message='Backup saved: $name' time='long'></func>"
}

# restore ext|internal NAME: restores that backup; prints true, or why it failed
restore() {
	tar=$backup_dir/$1/$2
	if [ ! -f "$tar" ]; then
		echo "Backup $2 not found"
		return 1
	fi
	case $1 in
	ext)
		if ! is_mounted; then
			echo "The ext2 partition is not mounted"
			return 1
		fi
		tar -xf "$tar" -C $ext_drive || { echo "Backup $2 could not be read"; return 1; }
		for app in $ext_drive/app/* $ext_drive/app-private/*; do
			link=/data/${app#$ext_drive/}
			[ -f $app ] && { [ -L $link ] || [ ! -e $link ]; } && ln -sf $app $link
		done;;
	internal)
		tar -xf "$tar" -C /data || { echo "Backup $2 could not be read"; return 1; };;
	*)
		echo "Unknown backup type $1"
		return 1;;
	esac
	echo true
}

case $1 in
init)
	if [ -d $ext_drive ] && [ ! -e $disabled ] && ! is_mounted; then
		mount_ext
	fi;;
install)
	$mount_system
	n=0
	for app in /data/app/* /data/app-private/*; do
		[ -f $app ] && [ ! -L $app ] || continue
		# in merge mode an app already on the SD card stays as it is there
		[ "$2" = merge ] && [ -e $ext_drive/${app#/data/} ] && continue
		to_ext $app && n=$((n + 1))
	done
	grep -q "$hook" $script_path || echo "$hook" >> $script_path
	rm -f $disabled
	echo "$n apps moved to SD card";;
uninstall)
	$mount_system
	if [ "$2" = full ]; then
		is_mounted || mount_ext
		for app in /data/app/* /data/app-private/*; do
			[ -L $app ] && to_int $app
		done
		sed -i "\|$hook|d" $script_path
	fi
	umount $ext_drive
	is_mounted || rm -rf $ext_drive
	echo "App2Card uninstalled";;
enable)
	[ "$3" = backup ] && backup
	$mount_system
	if [ "$2" = off ]; then
		touch $disabled
	else
		rm -f $disabled
	fi
	echo "App2Card turned $2 from the next boot";;
memory)
	if [ "$2" = sdcard ]; then
		parted -s $mmc_device print | awk 'NR > 6 && $1 == 2 { print $4 }'
	elif is_mounted; then
		[ "$3" = ext_used ] && column=3 || column=4
		df $ext_drive | awk -v c=$column 'NR == 2 { print $c "kb" }'
	else
		echo 0kb
	fi;;
moveapk)
	if ! is_mounted; then
		echo "The ext2 partition is not mounted"
		exit 1
	fi
	if [ "$2" = ext ]; then
		[ -f $3 ] && [ ! -L $3 ] && to_ext $3
	else
		[ -L $3 ] && to_int $3
	fi;;
installbootscript)
	$mount_system
	mkdir -p $settings
	cp -f $tmp_dir/bootscript.sh $settings/bootscript.sh
	chmod 755 $settings/bootscript.sh
	grep -q "$hook" $script_path || echo "$hook" >> $script_path
	[ "$2" = run_once ] && touch $settings/.run_once;;
backup)
	backup;;
restore)
	if [ -n "$2" ]; then
		restore $2 "$3"
		exit
	fi
	items=
	for f in $backup_dir/ext/*.tar; do
		[ -f $f ] && items="$items<item name='${f##*/}' value='${f##*/}'></item>"
	done
	if [ -z "$items" ]; then
		echo "<func name='toastmsg' message='No backup found' time='short'></func>"
		exit 1
	fi
	echo "<func name='listbox' title='Select a backup to restore' mode='single'><items>$items</items></func>"
	read name
	[ -n "$name" ] || exit 0
	restore ext "$name"
	echo "Restore finished, reloading";;
wipe)
	if ! is_mounted; then
		echo "The ext2 partition is not mounted"
		exit 1
	fi
	echo "<func name='dialog' title='Wipe' text='All apps on the SD card will be deleted. Are you sure?'><buttons><button name='Yes' value='yes'></button><button name='No' value='no'></button></buttons></func>"
	read answer
	[ "$answer" = yes ] || exit 0
	for app in /data/app/* /data/app-private/*; do
		[ -L $app ] && case $(readlink $app) in $ext_drive/*) rm -f $app;; esac
	done
	rm -rf $ext_drive/app $ext_drive/app-private
	echo "Apps on SD card wiped, reloading";;
appman)
	echo "<func name='appbrowser' title='Select apps to move' filter='user' returnType='fullPath'></func>"
	read apps
	[ -n "$apps" ] || exit 0
	echo "<func name='dialog' title='Manage apps' text='Move the selected apps to:'><buttons><button name='SD card' value='ext'></button><button name='Internal' value='int'></button><button name='Cancel' value='cancel'></button></buttons></func>"
	read where
	case $where in
	ext|int) ;;
	*) exit 0;;
	esac
	n=0
	for app in $(echo $apps | tr ',' ' '); do
		sh $0 moveapk $where $app && n=$((n + 1))
	done
	echo "<func name='toastmsg' message='$n apps moved' time='short'></func>";;
esac
