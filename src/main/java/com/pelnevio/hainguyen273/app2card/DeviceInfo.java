/*
 * Holds one device's settings as loaded by DBUtils.getDeviceInfo, with defaults for fields a row
 * leaves unset, and finds which listed boot script exists on the device.
 */
package com.pelnevio.hainguyen273.app2card;

import android.content.Context;

import java.io.File;

public class DeviceInfo {
    public static final String INSTALL_SCRIPT = "";
    
    int id = 0;
    String deviceModel = "";
    String[] bootScripts = null;
    String sbootScripts = "";
    int sytemPermission;
    int otherPermission;
    int localPermission;
    String localOwner;
    String otherOwner;
    String flashType = "yaffs2";
    String extBlock;
    String dataBlock = "/dev/block/mtdblock8";
    String mmcDevice = "/dev/block/mmcblk0";

    public String getBootScriptParentFolder(String bootScriptPath) {
        String result = bootScriptPath;
        
        // No slash leaves the path unchanged; /init.rc gives an empty string and
        // /system/etc/boot.sh gives /system/etc.
        int lastDashIndex = bootScriptPath.lastIndexOf("/");
        if(lastDashIndex >= 0)
            result = bootScriptPath.substring(0, lastDashIndex);
        
        return result;
    }
    
    /**
     * Returns the first listed path that exists after trimming, so bootScripts must be set first.
     * Failing that, it runs the bundled autodetect.sh after the mount command and takes its output
     * unless it contains not found; null if neither step finds one.
     */
    public String getValidBootScript(Context context) {
        String result = null;
        for(String bts : bootScripts) {
            String path = bts.trim();
            File bootScript = new File(path);
            if(bootScript.exists()) {
                result = path;
                break;
            }
        }

        //recheck using script
        if(result == null) {
            String fileName = "autodetect.sh";
            Utils.copyAssetFileToTmpDir(context, fileName);

            ScriptRunner sr = new ScriptRunner();
            String tmpDir = Utils.TEMP_FOLDER;
            String script = Utils.getMountCommand();
            String cmd = tmpDir + "/" + fileName;
            script += "\n";
            script += "chmod 700 " + tmpDir + "/" + fileName + "\n";
            script += cmd;
            sr.exec(script);
            sr.waitForExecuting();

            String bts = sr.getOutput();
            if(!bts.contains("not found")) {
                // Removes the two-character sequence backslash-n, not real newline characters.
                bts = bts.replace("\\n", "");
                result = bts;
            }
        }

        return result;
    }
}
