/*
 * Manages the app-private SQLite database of per-model device settings. The single-argument open
 * creates the DeviceInfos table and reloads it from the deviceinfo.dat asset whenever the row
 * count and the file's line count differ. getDeviceInfo uses that open to fetch one model's row,
 * with a row named Default as fallback, and closes the database afterwards.
 */
package com.pelnevio.hainguyen273.app2card;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBUtils {
    public static final String DATABASE_NAME = "app2card.db";
    
    /**
     * Runs createTables on every open, so each call copies and rereads the asset file.
     */
    public static SQLiteDatabase openOrCreateDatabase(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        createTables(context, db);
        return db;
    }

    /**
     * Leaves table setup to DBHelper; the flag only chooses a writable or readable handle.
     */
    public static SQLiteDatabase openOrCreateDatabase(Context context, boolean isReadOnly) {
        DBHelper helper = new DBHelper(context, null, 0);
        SQLiteDatabase db;
        
        if(!isReadOnly)
            db = helper.getWritableDatabase();
        else
            db = helper.getReadableDatabase();
        
        return db;
    }
    
    private static void createTables(Context ctx, SQLiteDatabase db) {
        // Column order fixes the indexes getDeviceInfo reads, 0 for _id up to 10 for flashType.
        String sql = "CREATE TABLE IF NOT EXISTS DeviceInfos( "
                +
                "_id INT PRIMARY KEY, " +
                "deviceModel VARCHAR(20), " +
                "bootScript VARCHAR(2000), " +
                "sytemPermission INT, " +
                "otherPermission INT, " +
                "localOwner VARCHAR(20), " +
                "otherOwner VARCHAR(20), " +
                "extBlock VARCHAR(512), " +
                "mmcDevice VARCHAR(128), " +
                "dataBlock VARCHAR(128), " +
                "flashType VARCHAR(20)" +
                ");";

        db.execSQL(sql);

        int i = 0;
        
        sql = "SELECT count(_id) from DeviceInfos";

        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            i = c.getInt(0);
        }
        c.close();

        String fileName = "deviceinfo.dat";
        Utils.copyAssetFileToTmpDir(ctx, fileName);
        ArrayList<String> recs = Utils.readTextFile("/data/data/com.pelnevio.hainguyen273.app2card/.app2card_tmp/" + fileName);

        // Only counts are compared, so a file with the same number of lines but new values leaves
        // the old rows.
        if (i != recs.size()) {
            sql = "DELETE FROM DeviceInfos";
            db.execSQL(sql);
            for(String s : recs) {
                // Each line must already be an SQL value list for all eleven columns, split by
                // space-bar-space: 1 | 'Default' | ... becomes 1, 'Default', ... inside
                // VALUES(...).
                String vals = s.replace(" | ", ", ").trim();
                sql = "INSERT INTO DeviceInfos VALUES(";
                sql += vals;
                sql += ");";
                db.execSQL(sql);
            }
        }
    }
    
    public static DeviceInfo getDeviceInfo(Context context, String deviceModel) {
        
        // the model's own row comes before the Default one
        String sql = "Select * from DeviceInfos Where deviceModel = ? Or deviceModel='Default' Order By deviceModel='Default'";
        SQLiteDatabase db = openOrCreateDatabase(context);
        
        DeviceInfo info = null;
        
        Cursor c = db.rawQuery(sql, new String[] {deviceModel});
        // With neither the model's row nor a Default row, info stays null.
        if(c.moveToFirst()){

            info = new DeviceInfo();
            
            info.id = c.getInt(0);
            // Takes the requested model name even when the Default row supplied the values.
            info.deviceModel = deviceModel;
            String boots = c.getString(2);
            info.sbootScripts = boots;
            // Paths are stored as one string split on comma-space: "/a.sh, /b.sh" gives two
            // entries.
            info.bootScripts = boots.split(", ");
            info.sytemPermission = c.getInt(3);
            info.otherPermission = c.getInt(4);
            info.localOwner = c.getString(5);
            info.otherOwner = c.getString(6);
            info.extBlock = c.getString(7);
            info.mmcDevice = c.getString(8);
            info.dataBlock = c.getString(9);
            info.flashType = c.getString(10);
        }
        c.close();
        
        db.close();
        
        return info;
    }
}
