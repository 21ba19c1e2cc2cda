/*
 * Lets the user size up to three SD card partitions and saves the layout for a boot script to
 * apply. onCreate reads the card's total size and wires three PartitionInfo views to report every
 * size change to OnSizeChanged, which resets the other two views' maximums. onStart reads the
 * current partitions on a worker thread, and PartLoader applies them on the UI thread. The save
 * button writes partition.dat with one "type start end" line per partition, then offers to reboot
 * now or later.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PartitionActivity2 extends Activity 
	implements
		PartitionInfo.OnSizeChangeListener,
		View.OnClickListener{
	
	/**
	 * pi1 is given position 1, so its spinner offers only its default type; pi2 and pi3 get the
	 * full type list.
	 */
	PartitionInfo pi1, pi2, pi3;
	
	double totalSDSize;
	
	/**
	 * Loading dialog shown while partitions are read; PartLoader dismisses it.
	 */
	ProgressDialog pDlg; 
	
	Button btnSave;
	
    /**
     * Created with the activity on the main thread, so runnables posted from the loader thread run
     * on the UI thread.
     */
    private Handler handler = new Handler();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partition2);    
        
        btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        
        totalSDSize = Utils.getSDCardSize(this);
        
        // For example, 1234567.891 is shown as "1,234,567.89".
        DecimalFormat df = new DecimalFormat("###,###,###.##");
        String sTotal = df.format(totalSDSize); 
		
		((TextView)findViewById(R.id.txtTotalSD)).setText("SD card total size: " + sTotal + "MB");
        
        Log.i("com.pelnevio.hainguyen273.app2card", "sd total: " + totalSDSize + "MB");
           
        pi1 = ((PartitionInfo)findViewById(R.id.pi1));
        pi1.setPosition(1);
        // The field is set directly rather than through setSdCardTotalSize, so availableSize stays
        // unchanged until OnSizeChanged sets it after the sizes load.
        pi1.totalSDCardSize = totalSDSize;
        pi1.setOnSizeChangeListener(this); 
        
       
        pi2 = ((PartitionInfo)findViewById(R.id.pi2));
        // defaultType must be set before setPosition, because setPosition rebinds the spinner and
        // selects defaultType.
        pi2.defaultType = "ext2";
        pi2.setPosition(2);
        pi2.totalSDCardSize = totalSDSize; 
        pi2.setOnSizeChangeListener(this);
        
        pi3 = ((PartitionInfo)findViewById(R.id.pi3));
        pi3.defaultType = "linux-swap";
        pi3.setPosition(3);
        pi3.totalSDCardSize = totalSDSize;
        pi3.setOnSizeChangeListener(this);
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, so returning to this screen reloads the sizes from the card.
		loadSDCardCurrentStatus();
	}
	
	@Override
    public void OnSizeChanged(View partInfo, double partSize) {
		// Each view's maximum is the total minus the other two sizes. For example, with a total of
		// 2000, pi1 at 500 and pi3 at 200, pi2 may take up to 1300. setAvailableSize raises no
		// event, so these calls do not re-enter this method.
		int id = partInfo.getId();
		switch(id) {
			case R.id.pi1:
				
				pi2.setAvailableSize(totalSDSize - pi1.partitionSize - pi3.partitionSize);
				pi3.setAvailableSize(totalSDSize - pi1.partitionSize - pi2.partitionSize);
				
				
				break;
				
			case R.id.pi2:
				pi1.setAvailableSize(totalSDSize - pi2.partitionSize - pi3.partitionSize);				
				pi3.setAvailableSize(totalSDSize - pi1.partitionSize - pi2.partitionSize);
				break;
				
			case R.id.pi3:
				pi2.setAvailableSize(totalSDSize - pi1.partitionSize - pi3.partitionSize);
				pi1.setAvailableSize(totalSDSize - pi3.partitionSize - pi2.partitionSize);
				
				break;				
		}
    }

	@Override
	public void onClick(View v) {
		try {
			
			if(pi1.partitionSize == 0) {
				Toast.makeText(this, "Part#1 can not be blank.", Toast.LENGTH_LONG).show();
				return;
			}
			
			if(pi1.partitionSize < PartitionInfo.MIN_FAT_SIZE) {
				Toast.makeText(this, "Part#1 size must greater or equals to " + PartitionInfo.MIN_FAT_SIZE, Toast.LENGTH_LONG).show();
				return;
			}
			
			// The file goes in the parent of the databases directory, which is the app's data
			// directory.
			String tmp = getDatabasePath("app2card.db").getParent();
			File dbDir = new File(tmp);
			
			tmp = dbDir.getParent();
			final String fileName = tmp + "/partition.dat";
			File f = new File(fileName);
			
			if(f.exists())
				f.delete();
			
			FileOutputStream fos = new FileOutputStream(f);
			OutputStreamWriter out = new OutputStreamWriter(fos);
			
			// Offsets accumulate from 0. For example, sizes 500, 1000 and 200 with the default
			// types give "fat32 0 500.0", "ext2 500.0 1500.0" and "linux-swap 1500.0 1700.0".
			out.write(pi1.getSelectedType() + " 0 " + pi1.partitionSize + "\n");
			
			if(pi2.partitionSize > 0) {
				out.write(pi2.getSelectedType() + " " + pi1.partitionSize + " " + (pi1.partitionSize + pi2.partitionSize) + "\n");
			}
			
			// The start is pi1 plus pi2. When pi2 is 0, pi3 therefore begins right where pi1 ends.
			if(pi3.partitionSize > 0) {
				out.write(pi3.getSelectedType() + " " + (pi1.partitionSize + pi2.partitionSize)
						+ " " + (pi1.partitionSize + pi2.partitionSize + pi3.partitionSize) + "\n");
			}
			
			out.flush();
			out.close();
			
			// Looked up once here and captured by both button handlers.
			final DeviceInfo info = DBUtils.getDeviceInfo(this, Utils.getDeviceModel());
			
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("Partition");
			dlg.setMessage("WARNING:\n" +
				"All data on SD card will be erased. " +
				"Once you're ready, click Reboot to apply " +
				"the changes to your SD card.\n");
			
			final PartitionActivity2 ctx = this;
			
			// The commands in one exec are separated by newlines. Waiting for them to finish
			// before calling reboot ensures the file has been moved and the boot script installed
			// first.
			dlg.setPositiveButton("Reboot", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.copyBootScriptFromAssetToTmpDir(ctx, info);
					
					ScriptRunner r = new ScriptRunner();
					r.exec("mv " + fileName + " /data/partition.dat\n" +
						"chmod 644 /data/partition.dat\n" +
						"/system/app2card/settings/app2card.sh installbootscript run_once");
					r.waitForExecuting();
					
					Utils.reboot(ctx);
				}
			});
			
			// Leaves the file where it was written and only installs the run-once boot script,
			// without rebooting.
			dlg.setNeutralButton("Later", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.copyBootScriptFromAssetToTmpDir(ctx, info);
					
					ScriptRunner r = new ScriptRunner();
					r.exec("chmod 644 " + fileName + "\n" +
						"/system/app2card/settings/app2card.sh installbootscript run_once");
					r.waitForExecuting();
				}
			});	
			
			// Cancel leaves partition.dat written but runs no script.
			dlg.setNegativeButton("Cancel", null);
			dlg.setCancelable(false);
			dlg.show();
			
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Error: ", Toast.LENGTH_LONG).show();
		}
	}
	
	
	private void loadSDCardCurrentStatus() {
		// This dialog cannot be cancelled. PartLoader always dismisses it; one still up from an
		// earlier start is closed first, since the field then holds the new one.
		if (pDlg != null)
			pDlg.dismiss();
		// Not cancelable by the user (last argument false).
		pDlg = ProgressDialog.show(this, "Please wait", "Loading partitions...", true, false);
		
        // Runs off the UI thread. The finally block posts a PartLoader even after an exception, so
        // the dialog is always dismissed; any size not read stays 0.
        new Thread() {
			public void run() {
			
				double p1Size = 0, p2Size = 0, p3Size = 0;
		
				try {
					ArrayList<String[]> tmp = MemoryStatus.getCurrentPartitions();
					
					int size = tmp.size();
					
					if(size > 0) {
						// Element [1] of each entry is parsed as a size. The appended "d" is
						// accepted by parseDouble as a double suffix. Entries after the third are
						// ignored.
						p1Size = Double.parseDouble(tmp.get(0)[1] + "d");
						Log.i("com.pelnevio.hainguyen273.app2card", p1Size + "");
						if(size > 1) {
							p2Size = Double.parseDouble(tmp.get(1)[1] + "d");
							Log.i("com.pelnevio.hainguyen273.app2card", p2Size + "");
						
							if(size > 2) {
								p3Size = Double.parseDouble(tmp.get(2)[1] + "d");
								Log.i("com.pelnevio.hainguyen273.app2card", p3Size + "");	
							}	
						}
					}
					
						
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					handler.post(new PartLoader(p1Size, p2Size, p3Size));
				}
				
			}
        }.start();
	}
	
	private class PartLoader implements Runnable{
		
		double p1Size = 0, p2Size = 0,p3Size = 0;
		
		public PartLoader(double p1Size, double p2Size, double p3Size) {
			this.p1Size = p1Size;
			this.p2Size = p2Size;
			this.p3Size = p3Size;
		}
		
		public void run() {
			
			// The warning does not stop the loaded sizes from being applied below. "Ok" opens the
			// system memory settings and closes this screen, while "Continue" stays.
			if(p1Size <= 0 || totalSDSize <= 0) {
				final Activity activity = PartitionActivity2.this;
				
				AlertDialog.Builder dlg = new AlertDialog.Builder(PartitionActivity2.this);
				dlg.setTitle("SD card problem");
				dlg.setMessage("Your SD card was removed or damaged. Try to restart your phone then run App2card again. If proplem is not resolved, format your SD card then run App2card again.");
				dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
	            		i.setClassName("com.android.settings", "com.android.settings.deviceinfo.Memory"); 
	            		activity.startActivity(i);
	            		activity.finish();
					}
	            });
				
				dlg.setNegativeButton("Continue", null);
				dlg.setCancelable(false);
				dlg.show();
			}
			
			// Each call raises OnSizeChanged. By the third call, every view's maximum reflects all
			// three loaded sizes.
			pi1.setPartitionSize(p1Size);
			pi2.setPartitionSize(p2Size);
			pi3.setPartitionSize(p3Size);
			
			pDlg.dismiss();
		}
	}
}
