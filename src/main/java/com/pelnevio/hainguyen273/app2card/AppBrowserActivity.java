/*
 * Lists installed packages so the user can check some and hand them back as one string. onCreate
 * reads the AppBrowser settings and calls refreshList, whose background thread builds, filters and
 * sorts the list and creates the adapter. bindUpdater then binds it on the main thread and starts
 * loadAppInfo, a low-priority thread that fills icon, size and details one item at a time and
 * posts a redraw after each. Taps toggle an item's checked flag, and OK joins the chosen field of
 * checked apps with commas and passes it to returnResult. onDestroy interrupts both threads.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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

public class AppBrowserActivity extends ControlListActivity implements
		View.OnClickListener {

	/**
	 * Holds the views of one row, looked up by id in that row when the wrapper is built.
	 */
	private class Wrapper {
		public Wrapper(View row) {
			if (txtLabel == null) {
				txtLabel = (TextView) row.findViewById(R.id.txtLabel);
			}
			if (txtPkg == null) {
				txtPkg = (TextView) row.findViewById(R.id.txtPkg);
			}
			if (txtDetails == null) {
				txtDetails = (TextView) row.findViewById(R.id.txtDetails);
			}
			if (imvIcon == null) {
				imvIcon = (ImageView) row.findViewById(R.id.imvIcon);
			}
			if (imvChecked == null) {
				imvChecked = (ImageView) row.findViewById(R.id.imvChecked);
			}
		}

		public TextView txtLabel;
		public TextView txtPkg;
		public TextView txtDetails;
		public ImageView imvIcon;
		public ImageView imvChecked;
	}

	/**
	 * One listed package. The list thread sets name, label, location and version; the info thread
	 * later adds the icon and size in KB and refreshes the rest; checked is 1 when the user picked
	 * it.
	 */
	public class AppData {
		long apkSize;
		String packageName;
		String label;
		String location; // apk location
		String version;
		Drawable icon;
		Calendar installedTime;
		String className;
		int checked;

		String getLocationName() {
			return location;
		}
	}

	private class AppListAdapter extends ArrayAdapter<AppData> {

		int _layout;

		public AppListAdapter(Context context, int layout, List<AppData> apps) {
			super(context, layout, apps);
			_layout = layout;
		}

		/**
		 * Inflates a fresh row on each call and fills label, package, a details line and the check
		 * icon. The details read like "Location: <apk path> size: 0KB" until loadAppInfo sets
		 * apkSize.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Wrapper wrapper;
			View row = null;

			AppData app = getItem(position);

			if (app != null) {
				String label = app.label;
				String pkg = app.packageName;
				Drawable icon = app.icon;
				String details = "Location: " + app.getLocationName() + " size: " + app.apkSize + "KB";

				// a new row is inflated for every item
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(_layout, null);

				wrapper = new Wrapper(row);
				row.setTag(wrapper);

				wrapper.txtLabel.setText(label);
				wrapper.txtPkg.setText(pkg);
				wrapper.txtDetails.setText(details);
				wrapper.imvIcon.setImageDrawable(icon);
				wrapper.imvChecked
						.setImageResource(app.checked != 1 ? R.drawable.ic_unchecked
								: R.drawable.ic_checked);
			}

			return row;
		}
	}

	private AppListAdapter mAdapter;
	/**
	 * Settings of this picker, taken from the control that ControlListActivity provides; onCreate
	 * casts it, so it must be an AppBrowser.
	 */
	private AppBrowser mApp;

	private TextView lblTitle;
	private Button btnOk;
	private Button btnCancel;
	private Button btnCheckAll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appbrowser);

		lblTitle = (TextView) findViewById(R.id.lblTitle);
		btnCheckAll = (Button) findViewById(R.id.btnCheckAll);
		btnCheckAll.setOnClickListener(this);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		mApp = (AppBrowser) control;
		lblTitle.setText(mApp.title);

		refreshList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBindThread != null && mBindThread.isAlive()) {
			mBindThread.interrupt();
		}
		if (mLoadIconThread != null && mLoadIconThread.isAlive()) {
			mLoadIconThread.interrupt();
		}
	}

	ProgressDialog dlg;
	private ProgressDialog prgDlg;
	private Handler handler = new Handler();
	private Thread mBindThread;

	/**
	 * Shows a cancelable spinner and builds the list off the main thread; cancelling the spinner
	 * closes the browser.
	 */
	private void refreshList() {
		prgDlg = ProgressDialog.show(this, "Loading apps",
				"Loading apps. Please wait...", true, true);

		prgDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mBindThread = new Thread() {
			@Override
			public void run() {
				ArrayList<AppData> apps = new ArrayList<AppData>();
				int filter = mApp.filter;

				PackageManager pm = getPackageManager();
				List<PackageInfo> ais = pm.getInstalledPackages(0);
				for (PackageInfo pi : ais) {
					ApplicationInfo ai = pi.applicationInfo;
					// Since && binds tighter than ||, this reads as three cases: user apps for
					// TYPE_USER_APPS, system apps for TYPE_SYS_APPS, everything for TYPE_ALL_APPS.
					// Any other filter value lists nothing.
					if (filter == AppBrowser.TYPE_USER_APPS
							&& !Utils.isSystemApp(ai)
							|| filter == AppBrowser.TYPE_SYS_APPS
							&& Utils.isSystemApp(ai)
							|| filter == AppBrowser.TYPE_ALL_APPS) {

						AppData app = new AppData();
						app.packageName = ai.packageName;
						app.label = ai.loadLabel(pm).toString();
						app.location = ai.sourceDir;
						app.version = pi.versionName;
						apps.add(app);
					}
				}

				// Case-insensitive by label, so "camera" sorts after "Calendar" because "calendar"
				// < "camera".
				Collections.sort(apps, new Comparator<AppData>() {
					public int compare(AppData o1, AppData o2) {
						String o1lab = o1.label.toLowerCase(), o2lab = o2.label
								.toLowerCase();
						return o1lab.compareTo(o2lab);
					}
				});

				mAdapter = new AppListAdapter(AppBrowserActivity.this,
						R.layout.appdetail, apps);
				handler.post(bindUpdater);
			}
		};
		mBindThread.start();
	}

	/**
	 * Runs on the main thread. The adapter must be set before loadAppInfo starts, because the
	 * loader reads mAdapter. A browser that was left while the list loaded starts no loader.
	 */
	private Runnable bindUpdater = new Runnable() {
		public void run() {
			if (isFinishing())
				return;
			prgDlg.dismiss();
			setListAdapter(mAdapter);
			loadAppInfo();
		}
	};

	/**
	 * Posted by the info thread after each filled item so rows show the new icon and size.
	 */
	private Runnable infoUpdater = new Runnable() {
		public void run() {
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		AppData app = mAdapter.getItem(position);
		// 1 means checked and any other value means unchecked.
		if (app.checked != 1) {
			app.checked = 1;
		} else {
			app.checked = 0;
		}
		mAdapter.notifyDataSetChanged();
	}

	private Thread mLoadIconThread;

	/**
	 * Walks the adapter items with a 200 ms pause before each, at minimum priority, and refreshes
	 * every item that has no icon yet from the package manager. A package removed since listing
	 * throws NameNotFoundException and is skipped unchanged.
	 */
	private void loadAppInfo() {
		mLoadIconThread = new Thread() {
			@Override
			public void run() {
				super.run();
				AppListAdapter adap = mAdapter;
				PackageManager pm = AppBrowserActivity.this.getPackageManager();
				// Read once; the adapter is already full and bound when this thread starts.
				int count = adap.getCount();

				for (int i = 0; i < count; i++) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						// the screen is gone
						return;
					}
					AppData app = adap.getItem(i);
					if (app.icon != null) {
						continue;
					}
					try {
						PackageInfo pi = pm.getPackageInfo(app.packageName, 0);
						ApplicationInfo ai = pi.applicationInfo;
						app.icon = ai.loadIcon(pm);
						app.packageName = pi.packageName;
						app.apkSize = getApkSize(ai.sourceDir);
						app.location = ai.sourceDir;
						app.version = pi.versionName;
						handler.post(infoUpdater);
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			}
		};
		mLoadIconThread.setPriority(Thread.MIN_PRIORITY);
		mLoadIconThread.start();
	}

	/**
	 * Size in whole KB, rounded down: 1,500 bytes gives 1. File.length returns 0 for a missing
	 * file, so that gives 0.
	 */
	private long getApkSize(String path) {
		File f = new File(path);
		return f.length() / 1024;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String res = "";
		int count = mAdapter.getCount();
		switch (id) {
		// The button label holds the current state: the first press checks every item and relabels
		// it Uncheck all, the next press unchecks all and relabels it Check all.
		case R.id.btnCheckAll:
			if (!btnCheckAll.getText().toString().equals("Uncheck all")) {
				for (int i = count - 1; i >= 0; i--) {
					AppData app = mAdapter.getItem(i);
					app.checked = 1;
				}
				btnCheckAll.setText("Uncheck all");
			} else {
				for (int i = count - 1; i >= 0; i--) {
					AppData app = mAdapter.getItem(i);
					app.checked = 0;
				}
				btnCheckAll.setText("Check all");
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btnOk:
			// Adds, in list order, the field named by returnType for each checked app, each
			// followed by a comma. RETURN_ALL packs package|label|version|path, and any
			// unrecognized returnType gives the APK path.
			for (int i = 0; i < count; i++) {
				AppData app = mAdapter.getItem(i);
				if (app.checked == 1) {
					if (mApp.returnType.equals(AppBrowser.RETURN_LABEL)) {
						res += app.label + ",";
					} else if (mApp.returnType.equals(AppBrowser.RETURN_VERSION)) {
						res += app.version + ",";
					} else if (mApp.returnType.equals(AppBrowser.RETURN_PACKAGE)) {
						res += app.packageName + ",";
					} else if (mApp.returnType.equals(AppBrowser.RETURN_ALL)) {
						String val = app.packageName + "|" + app.label + "|"
								+ app.version + "|" + app.getLocationName();
						res += val + ",";
					} else {
						res += app.getLocationName() + ",";
					}
				}
			}
			// Drops the trailing comma: checked packages a and b give "a,b", while nothing checked
			// leaves an empty string.
			if (res.length() > 0) {
				res = res.substring(0, res.length() - 1);
			}
			returnResult(res);
			break;
		case R.id.btnCancel:
			// Cancel returns the same empty string as OK with nothing checked.
			returnResult("");
			break;
		}
	}
}
