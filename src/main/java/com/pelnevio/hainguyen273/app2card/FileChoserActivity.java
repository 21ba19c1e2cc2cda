/*
 * Shows a browsable list of one directory's entries, filtered by a wildcard pattern, and lets the
 * user pick files or directories as set by the FileChoser taken from the inherited control.
 * refreshList builds FileData rows for a directory, sorts them with directories first, prepends
 * [Root] and [Up], and hands them to FileAdapter. A click on any directory row calls refreshList
 * again. Picked paths either go straight to returnResult or, with multiSelection, collect in
 * mSelectedFiles, which the adapter reads to draw check marks and the OK button joins into the
 * result.
 */
package com.pelnevio.hainguyen273.app2card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChoserActivity extends ControlActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	TextView lblTitle;
	Button btnOk, btnCheckAll, btnCancel;
	ListView list;
	FileAdapter mAdapter;
	/**
	 * Absolute paths of checked entries. refreshList never clears it, so choices made in one
	 * directory survive navigation to another.
	 */
	ArrayList<String> mSelectedFiles;
	FileChoser mData;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mData = (FileChoser) control;

		// requestWindowFeature must run before setContentView, because the platform rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filechoser);

		// Initialize controls
		lblTitle = (TextView) findViewById(R.id.lblTitle);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		btnCheckAll = (Button) findViewById(R.id.btnCheckAll);
		btnCheckAll.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);

		// Long click selects directories when directories can be returned
		if (mData.returnType == FileChoser.RETURN_DIRECTORY || mData.returnType == FileChoser.RETURN_BOTH) {
			list.setOnItemLongClickListener(this);
		}

		// Set control views
		lblTitle.setText(mData.title);
		// OK and Check all only serve multiSelection; in single mode a click on a file returns it
		// at once.
		btnOk.setVisibility(mData.multiSelection ? View.VISIBLE : View.GONE);
		btnCheckAll.setVisibility(mData.multiSelection ? View.VISIBLE : View.GONE);

		mSelectedFiles = new ArrayList<String>();

		// Passing null makes refreshList start at mData.startDir, or at "/" when that is null or
		// empty.
		refreshList(null);
	}

	/**
	 * Builds a new adapter for parentDirName, or for the configured start directory when it is
	 * null. A path that doesn't exist falls back to "/".
	 */
	private void refreshList(String parentDirName) {
		String startDir = parentDirName;

		if (startDir == null) {
			startDir = "/";

			if (mData.startDir != null && mData.startDir.length() > 0) {
				startDir = mData.startDir;
			}
		}

		File startDirFile = new File(startDir);

		if (!startDirFile.exists()) {
			startDirFile = new File("/");
		}

		// listFiles gives null when the path isn't a readable directory; the null check below
		// turns that into an empty list.
		File[] files = startDirFile.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String fName = f.getName().toLowerCase();
				String filter = (mData.filter != null ? mData.filter.toLowerCase() : "");
				boolean accept = true;

				// Wildcard match: '*' splits the filter into parts, "{null}" marks an open start or end
				if (filter != null && filter.length() > 0 && !filter.equals("*")) {
					String prevPart = "";
					int prevPos = 0;

					if (filter.startsWith("*")) {
						filter = "{null}" + filter;
					}

					if (filter.endsWith("*")) {
						filter += "{null}";
					}

					// Example: "*.txt" becomes "{null}*.txt", then "{null}/.txt", which splits
					// into ["{null}", ".txt"]. The first part passes, and the last requires the
					// name to end with ".txt". A '/' can't occur in a file name, so it serves as
					// the separator.
					String[] parts = filter.replace('*', '/').split("/");

					if (parts != null && parts.length > 0) {
						// The first part anchors the name's start, the last part anchors its end,
						// and middle parts must appear in order between them.
						for (int i = 0; i < parts.length; i++) {
							if (i == 0) {
								if (!parts[i].equals("{null}")) {
									accept &= fName.startsWith(parts[i]);
								}
								else {
									accept &= true;
								}
							}
							else if (i == parts.length - 1) {
								if (!parts[i].equals("{null}")) {
									accept &= fName.endsWith(parts[i]);
								}
								else {
									// An open end only requires the name to reach past the end of
									// the last matched middle part.
									accept &= (fName.length() >= prevPart.length() + prevPos);
								}
							}
							else {
								int pos = fName.indexOf(parts[i]);

								// A middle part must start at or after the end of the previous
								// middle part. The first one may start at index 0, since prevPos
								// starts at 0 and prevPart at "".
								accept &= (pos >= prevPart.length() + prevPos);

								prevPos = pos;
								prevPart = parts[i];
							}
						}
					}
				}

				// Returning directories alone lists directories only
				if (mData.returnType == FileChoser.RETURN_DIRECTORY) {
					accept = f.isDirectory() && accept;
				}
				else if (f.isDirectory() || accept) {
					accept = true;
				}
				else {
					accept = false;
				}

				return accept;
			}
		});

		ArrayList<FileData> items = new ArrayList<FileData>();

		if (files != null) {
			for (File f : files) {
				items.add(new FileData(f.getAbsolutePath()));
			}
		}

		// Directories sort before files, and each group sorts by case-insensitive name. For
		// example, directories "b" and "a" with file "A.txt" come out as a, b, A.txt.
		Collections.sort(items, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return ((f1.isFile() && f2.isFile()) || (f1.isDirectory() && f2.isDirectory())) ? f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase()) : (f1.isDirectory() ? -1 : 1);
			}
		});

		// Special entries are added after sorting so they stay on top. Inserting at 0 twice puts
		// [Root] above [Up]. "/" has no parent, so it gets neither.
		File parentFile = startDirFile.getParentFile();

		if (parentFile != null) {
			FileData p = new FileData(parentFile.getAbsolutePath(), "[Up]");

			items.add(0, p);
		}

		if (parentFile != null) {
			FileData p = new FileData("/", "[Root]");

			items.add(0, p);
		}

		// Each directory gets a new adapter, while mSelectedFiles stays shared with every one of
		// them.
		mAdapter = new FileAdapter(this, R.layout.filechooser_row, items);
		list.setAdapter(mAdapter);
	}

	/**
	 * Any directory row, [Up] and [Root] included, opens that directory. A file toggles its check
	 * in multi mode or is returned at once in single mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		File file = mAdapter.getItem(pos);

		if (file.isDirectory()) {
			refreshList(file.getAbsolutePath());
		}
		else {
			if (mData.multiSelection) {
				if (!mSelectedFiles.contains(file.getAbsolutePath())) {
					mSelectedFiles.add(file.getAbsolutePath());
				}
				else {
					mSelectedFiles.remove(file.getAbsolutePath());
				}

				// Redraws the rows so that getView shows the new check state.
				mAdapter.notifyDataSetChanged();
			}
			else {
				returnResult(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Registered only when directories may be returned. A long press on a directory returns it in
	 * single mode or toggles its check in multi mode. Returning true consumes the press, so
	 * onItemClick doesn't also open the directory.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		File file = mAdapter.getItem(pos);

		if (file.isDirectory()) {
			if (!mData.multiSelection) {
				returnResult(file.getAbsolutePath());
			}
			else {
				if (!mSelectedFiles.contains(file.getAbsolutePath())) {
					mSelectedFiles.add(file.getAbsolutePath());
				}
				else {
					mSelectedFiles.remove(file.getAbsolutePath());
				}

				mAdapter.notifyDataSetChanged();
			}
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCheckAll:
				// The button's own label holds the toggle state, so it must match the strings set
				// below.
				if (btnCheckAll.getText().toString().equals("Check all")) {
					int count = mAdapter.getCount();

					for (int i = 0; i < count; i++) {
						FileData itm = mAdapter.getItem(i);

						// [Root] and [Up] are recognised by display name and are never selected,
						// nor are directories when only files are returned.
						if (!itm.displayName.equals("[Root]") && !itm.displayName.equals("[Up]")
								&& (mData.returnType != FileChoser.RETURN_FILE || !itm.isDirectory())) {
							if (!mSelectedFiles.contains(itm.getAbsolutePath())) {
								mSelectedFiles.add(itm.getAbsolutePath());
							}
						}
					}

					btnCheckAll.setText("Uncheck all");
				}
				else {
					// Unchecks every listed entry, directories included, but leaves paths checked
					// in other directories.
					int count = mAdapter.getCount();

					for (int i = 0; i < count; i++) {
						FileData itm = mAdapter.getItem(i);

						if (!itm.displayName.equals("[Root]") && !itm.displayName.equals("[Up]")) {
							if (mSelectedFiles.contains(itm.getAbsolutePath())) {
								mSelectedFiles.remove(itm.getAbsolutePath());
							}
						}
					}

					btnCheckAll.setText("Check all");
				}

				mAdapter.notifyDataSetChanged();

				break;
			// OK returns the joined paths; unlike Cancel, it does not call finish here.
			case R.id.btnOk:
				// Comma-separated list of the selected paths, each as it is: ["/x/a", "/x/b"]
				// gives "/x/a,/x/b", and an empty list gives "".
				String res = TextUtils.join(",", mSelectedFiles);

				returnResult(res);

				break;
			case R.id.btnCancel:
				// Cancel reports an empty string, the same value OK gives when nothing is checked.
				returnResult("");
				finish();

				break;
		}
	}

	/**
	 * Draws each FileData row with its label, a type icon and, in multi mode, a check image
	 * decided by mSelectedFiles.
	 */
	private class FileAdapter extends ArrayAdapter<FileData> {
		int _layout;

		public FileAdapter(Context context, int textViewResourceId, List<FileData> objects) {
			super(context, textViewResourceId, objects);

			_layout = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileData f = getItem(position);
			String name = f.displayName;
			int icon = (f.isDirectory() ? R.drawable.ic_dir : R.drawable.ic_file);

			if (f.displayName.equals("[Root]")) {
				icon = R.drawable.ic_root_dir;
			}
			else if (f.displayName.equals("[Up]")) {
				icon = R.drawable.ic_parent_dir;
			}

			View row = convertView;
			ViewWrapper wrapper = null;

			// A fresh row is inflated and its views are cached in a ViewWrapper tag. A recycled
			// row reuses that tag, and only its contents are reset.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(_layout, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			}
			else {
				wrapper = (ViewWrapper) row.getTag();
			}

			wrapper.txtFileName.setText(name);
			wrapper.icon.setImageResource(icon);

			if (mData.multiSelection) {
				wrapper.chk.setImageResource(mSelectedFiles.contains(f.getAbsolutePath()) ? R.drawable.ic_checked : R.drawable.ic_unchecked);
			}
			else {
				// Resource 0 clears the check image in single mode.
				wrapper.chk.setImageResource(0);
			}

			return row;
		}
	}

	/**
	 * A File that carries a label for display. Plain entries show their own name, while the [Root]
	 * and [Up] rows point at "/" and at the parent path under those labels.
	 */
	private class FileData extends File {
		String displayName = null;

		public FileData(String path) {
			super(path);

			displayName = super.getName();
		}

		public FileData(String path, String displayName) {
			super(path);
			this.displayName = displayName;
		}
	}

	/**
	 * Holds the three row views, looked up once for each inflated row.
	 */
	private class ViewWrapper {

		public ViewWrapper(View parent) {
			if (txtFileName == null) {
				txtFileName = (TextView) parent.findViewById(R.id.txtFileName);
			}

			if (icon == null) {
				icon = (ImageView) parent.findViewById(R.id.icon);
			}

			if (chk == null) {
				chk = (ImageView) parent.findViewById(R.id.imgChk);
			}
		}

		public TextView txtFileName;
		public ImageView icon;
		public ImageView chk;
	}
}
