/*
 * Browses the file system starting at external storage so the user can pick a .jpg, .png or .bmp
 * file. Tapping a folder refills the list in place; tapping an image broadcasts IMAGE_SELECTED
 * with its path and closes the screen. refreshList rebuilds the list each time: filtered children
 * sorted with folders first, then by name ignoring case, headed by the Root and Up entries.
 * FileAdapter draws each FileData with its label and either a folder icon or a reduced thumbnail,
 * and ViewWrapper keeps a row's views in its tag for reuse.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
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

public class SelectIconFromSdActivity extends Activity
	implements View.OnClickListener, AdapterView.OnItemClickListener{
	TextView lblTitle;
	Button btnOk, btnCancel;
	ListView list;
	
	FileAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filechoser);
		
		lblTitle = (TextView)findViewById(R.id.lblTitle);
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);
		
		lblTitle.setText("Select image:");
		// Selection happens by tapping a row, so the OK button is hidden.
		btnOk.setVisibility(View.GONE);
		
		refreshList(null);
	}
	/**
	 * A null argument means the storage root, and a path that does not exist also falls back to
	 * it.
	 */
	private void refreshList(String parentDirName) {
		if (parentDirName == null)
			parentDirName = Environment.getExternalStorageDirectory().getAbsolutePath();
		File startDirFile = new File(parentDirName);
		if (!startDirFile.exists())
			startDirFile = Environment.getExternalStorageDirectory();
		
		File[] files = startDirFile.listFiles(new FileFilter() {

			@Override
			public boolean accept(File f) {
				boolean accept;
				String fName = f.getName().toLowerCase();
				accept = fName.endsWith(".jpg") ||
						fName.endsWith(".png") ||
						fName.endsWith(".bmp");
				return accept || f.isDirectory();
			}
		});
		ArrayList<FileData> items = new ArrayList<FileData>();
		// listFiles returns null for an unreadable folder, which leaves only the navigation
		// entries.
		if (files != null) {
			for (File f: files) {
				items.add(new FileData(f.getAbsolutePath()));
			}
		}
		// For example, b.png, Music and a.jpg sort to Music, a.jpg, b.png.
		Collections.sort(items, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				if ((lhs.isFile() && rhs.isFile()) || (lhs.isDirectory() && rhs.isDirectory()))
					return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
				else if (lhs.isDirectory())
					return -1;
				else
					return 1;
			}
		});
		
		File parentFile = startDirFile.getParentFile();
		FileData p;
		// Both entries are inserted at index 0, so Root ends up above Up. At "/" the parent is
		// null and neither appears.
		if (parentFile != null) {
			p = new FileData(parentFile.getAbsolutePath(), "[Up]");
			items.add(0, p);
		}
		if (!"/".equals(parentDirName)) {
			p = new FileData("/", "[Root]");
			items.add(0, p);
		}
		
		mAdapter = new FileAdapter(this, R.layout.filechooser_row, items);
		
		list.setAdapter(mAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Root and Up are folders, so tapping them navigates like any other folder.
		File file = mAdapter.getItem(pos);
		if (file.isDirectory()) {
			refreshList(file.getAbsolutePath());
		} else {
			Intent res = new Intent("com.pelnevio.VisualShell.action.IMAGE_SELECTED");
			res.putExtra("imagePath", file.getAbsolutePath());
			sendBroadcast(res);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btnCancel:
				finish();
				break;
		}
	}
	/**
	 * A File plus the label its row shows; the label defaults to the file name.
	 */
	private class FileData extends File {
		String displayName = null;
		public FileData(String path) {
			super(path);
			this.displayName = super.getName();
		}
		public FileData(String path, String displayName) {
			super(path);
			this.displayName = displayName;
		}	
	}
	
	private class FileAdapter extends ArrayAdapter<FileData> {
		int _layout;
		public FileAdapter(Context context, int textViewResourceId, List<FileData> objects) {
			super(context, textViewResourceId, objects);
			this._layout = textViewResourceId;
		}
		/**
		 * A recycled row keeps its ViewWrapper in its tag, so its views are looked up only once.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			FileData f = getItem(position);
			String name = f.displayName;
			View row = convertView;
			ViewWrapper wrapper;
			if(row == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(_layout, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			}
			else
			{
				wrapper = (ViewWrapper)row.getTag();
			}
			
			wrapper.txtFileName.setText(name);
			if (f.isDirectory()) {
				// The Root and Up labels choose their own icons; every other folder gets the plain
				// folder icon.
				if (f.displayName.equals("[Root]"))
					wrapper.icon.setImageResource(R.drawable.ic_root_dir);
				else if (f.displayName.equals("[Up]"))
					wrapper.icon.setImageResource(R.drawable.ic_parent_dir);
				else
					wrapper.icon.setImageResource(R.drawable.ic_dir);
			} else {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, e.g. 1024x768 becomes 256x192. A
				// file that cannot be decoded gives null, which leaves the icon empty.
				opt.inSampleSize = 4;
				wrapper.icon.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(), opt));
			}
			// Resource 0 clears the check image, since no row here is ever checked.
			wrapper.chk.setImageResource(0);
			return row;
		}
	}
	private class ViewWrapper {
		public TextView txtFileName;
		public ImageView icon;
		public ImageView chk;
		public ViewWrapper(View parent) {
			if(txtFileName == null)
				txtFileName = (TextView)parent.findViewById(R.id.txtFileName);
			if(icon == null)
				icon = (ImageView)parent.findViewById(R.id.icon);
			if(chk == null)
				chk = (ImageView)parent.findViewById(R.id.imgChk);
		}
	}
}
