/*
 * Reports sizes in bytes for internal storage, the primary external storage and a second SD
 * partition, and lists the SD card's partitions. Internal and external figures come from StatFs
 * block counts times block size. The second partition's figures come from running app2card.sh
 * memory commands through ScriptRunner and converting their text output, which carries a unit
 * suffix, into bytes. The external and second-partition methods return 0 when their storage is
 * missing or the output can't be parsed.
 */
package com.pelnevio.hainguyen273.app2card;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;

public class MemoryStatus {
	
	/**
	 * Counts read-only media as available, since sizes can still be read from it.
	 */
	public static boolean isSDCardAvailable() {
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static long getInternalTotalSize() {
		long blockSize, totalBlocks;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		blockSize = stat.getBlockSize();
		totalBlocks = stat.getBlockCount();
		// Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes; both factors are long,
		// so the product does not overflow int.
		return totalBlocks*blockSize;
	}
	
	public static long getInternalFreeSize() {
		long blockSize, availableBlocks;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		// Counts only the blocks available to the app, not all free blocks.
		return availableBlocks*blockSize;
	}
	
	/**
	 * Measures the primary external storage directory, giving 0 when it is not mounted.
	 */
	public static long getFat32TotalSize() {
		long blockSize, totalBlocks;
		long size = 0;
		if (isSDCardAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getAbsolutePath());
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
			size = (totalBlocks*blockSize);
		}
		return size;
	}
	
	public static long getFat32FreeSize() {
		long blockSize, availableBlocks;
		long size = 0;
		if (isSDCardAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getAbsolutePath());
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
			size = (availableBlocks*blockSize);
		}
		return size;
	}
	
	/**
	 * Returns 0 without running the script unless the card is available and Utils.hasExt is true;
	 * the Context and DeviceInfo parameters are not read.
	 */
	public static long getExtTotalSize(Context c, DeviceInfo info) {
		if (!isSDCardAvailable()) return 0;
		
		if (Utils.hasExt()) {
			ScriptRunner runner = new ScriptRunner();
			runner.exec("/system/app2card/settings/app2card.sh memory sdcard part2_size");
			long ret = 0;
			try {
				String output = runner.getOutput().toLowerCase();
				// Suffixes are tested in this order, so megabytes come before plain bytes: "512m"
				// gives 512*1024*1024 = 536870912, "2.5g" gives 2.5*1024^3 = 2684354560, and
				// "300b" gives 300.
				if (output.contains("mb") || output.contains("m")) {
					ret = (long) 
							(Double.parseDouble(output.replace("mb", "").replace("m", "")) 
									*1024*1024);
				} else if (output.contains("kb") || output.contains("k")) {
					ret = (long) 
							(Double.parseDouble(output.replace("kb", "").replace("k", "")) 
									*1024);
				} else if (output.contains("gb") || output.contains("g")) {
					ret = (long) 
							(Double.parseDouble(output.replace("gb", "").replace("g", "")) 
									*1024*1024*1024);
				} else if (output.contains("b")) {
					ret = Long.parseLong(output.replace("b", ""));
				}
			} catch (Exception e) {
				// Output that doesn't parse as a number once its suffix is removed ends up here
				// and leaves the result at 0.
				e.printStackTrace();
			}
			return ret;
		} else return 0;
	}
	
	/**
	 * Same parsing as getExtTotalSize, applied to the script's ext_used figure.
	 */
	public static long getExtUsedSize(Context c, DeviceInfo info) {
		if (!isSDCardAvailable()) return 0;
		
		if (Utils.hasExt()) {
			ScriptRunner runner = new ScriptRunner();
			runner.exec("/system/app2card/settings/app2card.sh memory media_status ext_used");
			long ret = 0;
			try {
				String output = runner.getOutput().toLowerCase();
				if (output.contains("mb") || output.contains("m")) {
					ret = (long) 
							(Double.parseDouble(output.replace("mb", "").replace("m", "")) 
									*1024*1024);
				} else if (output.contains("kb") || output.contains("k")) {
					ret = (long) 
							(Double.parseDouble(output.replace("kb", "").replace("k", "")) 
									*1024);
				} else if (output.contains("gb") || output.contains("g")) {
					ret = (long) 
							(Double.parseDouble(output.replace("gb", "").replace("g", "")) 
									*1024*1024*1024);
				} else if (output.contains("b")) {
					ret = Long.parseLong(output.replace("b", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		} else return 0;
	}
	
	public static long getExtFreeSize(Context c, DeviceInfo info) {
		// Unlike the other two, only Utils.hasExt guards the script call.
		if (Utils.hasExt()) {
			ScriptRunner runner = new ScriptRunner();
			runner.exec("/system/app2card/settings/app2card.sh memory media_status ext_free");
			long ret = 0;
			try {
				String output = runner.getOutput().toLowerCase();
				if (output.contains("mb") || output.contains("m")) {
					ret = (long) 
							(Double.parseDouble(output.replace("mb", "").replace("m", "")) 
									*1024*1024);
				} else if (output.contains("kb") || output.contains("k")) {
					ret = (long) 
							(Double.parseDouble(output.replace("kb", "").replace("k", "")) 
									*1024);
				} else if (output.contains("gb") || output.contains("g")) {
					ret = (long) 
							(Double.parseDouble(output.replace("gb", "").replace("g", "")) 
									*1024*1024*1024);
				} else if (output.contains("b")) {
					ret = Long.parseLong(output.replace("b", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		} else return 0;
	}
	
	/**
	 * Lấy thông tin về các partition của thẻ nhớ ngoài (mmcblk0) qua parted
	 * @return
	 * danh sách các mảng {tên partition, kích thước partition đã bỏ đơn vị}
	 */
	public static ArrayList<String[]> getCurrentPartitions() {
		ArrayList<String[]> partitions = new ArrayList<String[]>();
		// Runs parted in script mode to print the partition table of mmcblk0.
		ScriptRunner runner = new ScriptRunner("parted -s /dev/block/mmcblk0 print");
		runner.exec();
		ArrayList<String> lines = runner.getOutputLines();
		for (int i = 0, l = lines.size(); i < l; ++i) {
			String line = lines.get(i);
			if (i < 6) continue; //Bo qua 6 dong dau
			String[] result = line.split("[\\s]+");
			// Lines with fewer than 7 whitespace-separated tokens, such as blank lines, are
			// skipped.
			if (result.length >= 7) {
				//result tra ve array [0, Number, Start, End, Size, FS, Name, Flags]
				//Lay Name (result[6]) va Size (result[4])
				String size = result[4];
				// The unit is stripped, not converted: "1000MB" and "512kB" become "1000" and
				// "512", so the number keeps whatever unit parted printed.
				size = size.toLowerCase().replace("mb", "").replace("kb", "")
						.replace("gb", "").replace("b", "");
				String[] data = new String[] {result[6], size};
				partitions.add(data);
			}
		}
		return partitions;
	}
	
}
