/*
 * Lists user-installed apps in a checkable list and lets the user uninstall the checked ones or
 * move their APKs between internal storage and the SD card by shell script. onCreate builds the
 * list synchronously from the package manager with labels and source paths only. loadAppInfo then
 * fills in icons and sizes on a low-priority background thread, posting to the UI handler after
 * each item so the adapter redraws. Selection lives in each AppData's checked field, which row
 * clicks, the check-all button and the three action buttons all read or write. The list must exist
 * before loadAppInfo runs, because its thread reads mAdapter when it starts.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ManageAppsActivity extends ListActivity implements View.OnClickListener {
	
	/**
	 * Per-app row model whose fields are filled in two passes: first by refreshList, later by
	 * loadAppInfo.
	 */
	public class AppData {
		static final String LOCATION_INTERNAL = "/data";
		static final String LOCATION_SDCARD = "/system/app2card/ext_drive";
		
		Calendar installedTime;
		String packageName;
		String label;
		Drawable icon;
		String className;
		/**
		 * APK source path, shown in the row and passed to the move script.
		 */
		String location;
		/**
		 * APK file size in KB; stays 0 until loadAppInfo reaches this item.
		 */
		long apkSize;
		int checked; // 1 khi ung dung duoc chon
		
		String getLocationName() {
			return location;
		}
	}
	
	/**
	 * Binds AppData to the row layout given at construction, showing label, package, location,
	 * size, icon and a checked or unchecked image.
	 */
	private class AppListAdapter extends ArrayAdapter<AppData> {
		int _layout;
		
		public AppListAdapter(Context context, int resource, List<AppData> objects) {
			super(context, resource, objects);
			_layout = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			String label = "", pkg = "", details = "";
			Drawable icon = null;
			
			AppData app = getItem(position);
			if (app != null) {
				label = app.label;
				pkg = app.packageName;
				icon = app.icon;
				// Example: location /data/app/x.apk with apkSize 120 gives "Location:
				// /data/app/x.apk size: 120KB".
				details = "Location: " + app.getLocationName() + " size: " + app.apkSize + "KB";
				
				Wrapper wrapper = null;
				if (row == null) {
					LayoutInflater inflater = getLayoutInflater();
					row = inflater.inflate(_layout, null);
					wrapper = new Wrapper(row);
					row.setTag(wrapper);
				} else {
					wrapper = (Wrapper) row.getTag();
				}
				wrapper.txtLabel.setText(label);
				wrapper.txtPkg.setText(pkg);
				wrapper.txtDetails.setText(details);
				wrapper.imvIcon.setImageDrawable(icon);
				wrapper.imvChecked.setImageResource(
						app.checked == 1 ? R.drawable.ic_checked : R.drawable.ic_unchecked);
			}
			
			// Returns null when getItem yields null.
			return row;
		}
	}
	
	/**
	 * Holds a row's child views, looked up once per inflated row and stored as that row's tag.
	 */
	private class Wrapper {
		
		public TextView txtLabel, txtPkg, txtDetails;
		public ImageView imvIcon, imvChecked;
		
		public Wrapper(View v) {
			if (txtLabel == null) {
				txtLabel = (TextView) v.findViewById(R.id.txtLabel);
			}
			if (txtPkg == null) {
				txtPkg = (TextView) v.findViewById(R.id.txtPkg);
			}
			if (txtDetails == null) {
				txtDetails = (TextView) v.findViewById(R.id.txtDetails);
			}
			if (imvIcon == null) {
				imvIcon = (ImageView) v.findViewById(R.id.imvIcon);
			}
			if (imvChecked == null) {
				imvChecked = (ImageView) v.findViewById(R.id.imvChecked);
			}
		}
	}

	private Button btnUninstall, btnMoveToInternal, btnMoveToSd, btnCheckAll;
	/**
	 * Created on the UI thread, so runnables posted from the loader thread run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Progress dialog of the current move, dismissed by the script runner's completion listener.
	 */
	ProgressDialog dlg;
	
	/**
	 * Posted once per loaded item so the list redraws with the new icon and size.
	 */
	private Runnable infoUpdater = new Runnable() {

		@Override
		public void run() {
			mAdapter.notifyDataSetChanged();
		}
		
	};
	
	private AppListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.manageapps);
		
		btnCheckAll = (Button) findViewById(R.id.btnCheckAll);
		btnCheckAll.setOnClickListener(this);
		btnUninstall = (Button) findViewById(R.id.btnUninstall);
		btnUninstall.setOnClickListener(this);
		btnMoveToInternal = (Button) findViewById(R.id.btnMoveToInt);
		btnMoveToInternal.setOnClickListener(this);
		btnMoveToSd = (Button) findViewById(R.id.btnMoveToSd);
		btnMoveToSd.setOnClickListener(this);
		
		// Order matters: refreshList creates mAdapter, which loadAppInfo's thread reads.
		refreshList();
		loadAppInfo();
	}
	
	private void refreshList() {
		ArrayList<AppData> apps = new ArrayList<AppData>();
		PackageManager pm = this.getPackageManager();
		// Flags 0 asks for basic package info only; icons and sizes are left to the loader thread.
		List<PackageInfo> ais = pm.getInstalledPackages(0);
		
		for (PackageInfo pi : ais) {
			ApplicationInfo ai = pi.applicationInfo;
			if (!isSystemApp(ai)) {
				AppData app = new AppData();
				app.packageName = ai.packageName;
				app.label = ai.loadLabel(pm).toString();
				app.location = ai.sourceDir;
				apps.add(app);
			}
		}
		
		// Sorts case-insensitively by label, so "apple" comes before "Banana".
		Collections.sort(apps, new Comparator<AppData>() {

			@Override
			public int compare(AppData o1, AppData o2) {
				String o1lab = o1.label.toLowerCase();
				String o2lab = o2.label.toLowerCase();
				return o1lab.compareTo(o2lab);
			}
			
		});
		
		mAdapter = new AppListAdapter(this, R.layout.appdetail, apps);
		this.setListAdapter(mAdapter);
	}
	
	/**
	 * True only for system apps that have not been updated; updated system apps count as user apps
	 * and stay in the list.
	 */
	private boolean isSystemApp(ApplicationInfo info) {
		return ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 &&
				((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		AppData app = mAdapter.getItem(position);
		// 1 means checked and 0 unchecked, and each click flips it.
		if (app.checked != 1) {
			app.checked = 1;
		} else app.checked = 0;
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Walks the adapter's items once on a minimum-priority thread, sleeping 200 ms before each, so
	 * with 50 apps the pass takes at least 10 seconds.
	 */
	private void loadAppInfo() {
		Thread t = new Thread() {
			public void run() {
				super.run();
				AppListAdapter adap = mAdapter;
				PackageManager pm = ManageAppsActivity.this.getPackageManager();
				int count = adap.getCount();
				for (int i = 0; i < count; ++i) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					AppData app = adap.getItem(i);
					// Items that already have an icon are skipped; a package removed since the
					// list was built throws NameNotFoundException and keeps its first-pass data.
					if (app.icon == null)
						try {
							String pkg = app.packageName;
							PackageInfo pi = pm.getPackageInfo(pkg, 0);
							ApplicationInfo ai = pi.applicationInfo;
							app.icon = ai.loadIcon(pm);
							app.packageName = pi.packageName;
							app.apkSize = getApkSize(ai.sourceDir);
							app.location = ai.sourceDir;
							handler.post(infoUpdater);
						} catch (PackageManager.NameNotFoundException e) {
						}
				}
			}
		};

		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	private long getApkSize(String location) {
		File f = new File(location);
		// Integer division truncates, so 1500 bytes gives 1 KB; a missing file has length 0.
		return (f.length() / 1024);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int count = mAdapter.getCount();
		switch (id) {
		case R.id.btnCheckAll:
			// The button's own text holds the toggle state: any text other than "Uncheck all"
			// checks every item and switches the text.
			if (!btnCheckAll.getText().toString().equals("Uncheck all")) {
				for (int i = count - 1; i >= 0; --i) {
					AppData app = mAdapter.getItem(i);
					app.checked = 1;
				}
				btnCheckAll.setText("Uncheck all");
			} else {
				for (int i = count - 1; i >= 0; --i) {
					AppData app = mAdapter.getItem(i);
					app.checked = 0;
				}
				btnCheckAll.setText("Check all");
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btnMoveToInt:
		{
			// One script line per checked app; with nothing checked the script stays empty, so no
			// dialog shows and nothing runs.
			String script = "";
			for (int i = 0; i < count; ++i) {
				AppData app = mAdapter.getItem(i);
				if (app.checked == 1) {
					script += "/system/app2card/settings/app2card.sh moveapk int " + app.location + "\n";
				}
			}
			if (script.length() > 0) {
				// Indeterminate and not cancelable, so it stays up until the completion listener
				// dismisses it.
				dlg = ProgressDialog.show(this, "Moving apps", 
						"Moving selected apps to internal storage. Please wait...", true, false);
				// Prepends the mount command so that it runs before the move lines.
				script = Utils.getMountCommand() + "\n" + script;
				ScriptRunner runner = new ScriptRunner(script);
				runner.exec();
				runner.setOnRunningCompletedListener(new ScriptRunner.OnRunningCompletedListener() {
					
					@Override
					public void OnRunningCompleted(Object source, String result) {
						dlg.dismiss();
					}
				});
			}
			break;
		}
		case R.id.btnMoveToSd:
		{
			String script = "";
			for (int i = 0; i < count; ++i) {
				AppData app = mAdapter.getItem(i);
				if (app.checked == 1) {
					// Same flow as the internal move, with ext as the script's target argument.
					script += "/system/app2card/settings/app2card.sh moveapk ext " + app.location + "\n";
				}
			}
			if (script.length() > 0) {
				dlg = ProgressDialog.show(this, "Moving apps", 
						"Moving selected apps to SD card. Please wait...", true, false);
				script = Utils.getMountCommand() + "\n" + script;
				ScriptRunner runner = new ScriptRunner(script);
				runner.exec();
				runner.setOnRunningCompletedListener(new ScriptRunner.OnRunningCompletedListener() {
					
					@Override
					public void OnRunningCompleted(Object source, String result) {
						dlg.dismiss();
					}
				});
			}
			break;
		}
		case R.id.btnUninstall:
			// Starts one system uninstall screen per checked app, so three checked apps open three
			// confirmation activities.
			for (int i = 0; i < count; ++i) {
				AppData app = mAdapter.getItem(i);
				if (app.checked == 1) {
					Uri packageURI = Uri.parse("package:" + app.packageName);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					startActivity(uninstallIntent);
				}
			}
			break;
		}
	}

}
