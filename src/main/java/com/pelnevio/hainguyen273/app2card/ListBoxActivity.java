/*
 * Shows the items of a ListBox control and returns the chosen value or values through
 * returnResult. In single-selection mode a tap returns that item's value at once. In
 * multi-selection mode taps toggle values in mSelectedValues, the adapter redraws check images
 * from that list, and OK returns them joined by commas. The OK and check-all buttons are hidden
 * unless the control allows multiple selection.
 */
package com.pelnevio.hainguyen273.app2card;

import android.content.Context;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

public class ListBoxActivity extends ControlActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	TextView lblTitle;
	Button btnOk, btnCheckAll, btnCancel;
	ListView list;
	/**
	 * Values in the order they were first checked; the contains tests keep each value in the list
	 * at most once.
	 */
	ArrayList<String> mSelectedValues;
	ListBox mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast to ListBox, so this activity only works when the inherited control is a ListBox.
		mData = (ListBox) control;
		
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filechoser);
		lblTitle = (TextView) findViewById(R.id.lblTitle);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnCheckAll = (Button) findViewById(R.id.btnCheckAll);
		btnCheckAll.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);

		lblTitle.setText(mData.title);
		btnOk.setVisibility(mData.multiSelection ? View.VISIBLE : View.GONE);
		btnCheckAll.setVisibility(mData.multiSelection ? View.VISIBLE
				: View.GONE);

		mSelectedValues = new ArrayList<String>();
		refreshList(null);
	}

	/**
	 * Builds a fresh ItemAdapter over mData.items and installs it on the list view.
	 */
	private void refreshList(String parentDirName) {
		ArrayList<ListBoxItem> items = mData.items;
		mAdapter = new ItemAdapter(this, R.layout.filechooser_row,
				items);
		list.setAdapter(mAdapter);
	}

	ItemAdapter mAdapter;

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ListBoxItem item = mAdapter.getItem(pos);

		// Toggle the selection, or return the value directly in single mode
		if (mData.multiSelection) {
			if (!mSelectedValues.contains(item.value))
				mSelectedValues.add(item.value);
			else
				mSelectedValues.remove(item.value);
			// Redraws the rows so the check image follows the toggle.
			mAdapter.notifyDataSetChanged();
		} else {
			returnResult(item.value);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnCheckAll:
			// The button's label holds the state: "Check all" adds every value not yet selected,
			// otherwise every listed value is removed, and the label flips either way.
			if (btnCheckAll.getText().toString().equals("Check all")) {
				int count = mAdapter.getCount();
				for (int i = 0; i < count; i++) {
					ListBoxItem itm = mAdapter.getItem(i);

					if (!mSelectedValues.contains(itm.value))
						mSelectedValues.add(itm.value);

				}

				btnCheckAll.setText("Uncheck all");
			} else {
				int count = mAdapter.getCount();
				for (int i = 0; i < count; i++) {

					ListBoxItem itm = mAdapter.getItem(i);

					if (mSelectedValues.contains(itm.value))
						mSelectedValues.remove(itm.value);
				}

				btnCheckAll.setText("Check all");
			}
			mAdapter.notifyDataSetChanged();

			break;
		case R.id.btnOk:
			// Return the selected values as a comma-separated list
			{
				// ArrayList.toString gives "[a, b]"; dropping the brackets and turning ", " into
				// "," yields "a,b", while an empty selection gives "[]" and so "".
				String res = mSelectedValues.toString();
				if (res != null && res.length() > 0)
					res = res.subSequence(1, res.length() - 1).toString()
							.replace(", ", ",");
				else
					res = "";
				returnResult(res);
			}
			break;
		case R.id.btnCancel:
			// Cancel returns an empty string, the same result as OK with nothing selected.
			returnResult("");
			finish();
			break;
		}
	}

	private class ItemAdapter extends ArrayAdapter<ListBoxItem> {
		int _layout;

		public ItemAdapter(Context context, int textViewResourceId,
				List<ListBoxItem> objects) {
			super(context, textViewResourceId, objects);
			_layout = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListBoxItem item = getItem(position);
			String name = item.name;
			// Every row shows the radio-button system icon; only the check image depends on the
			// mode.
			int icon = android.R.drawable.btn_radio;
			
			View row = convertView;
			ViewWrapper wrapper;
			// Recycled rows keep their ViewWrapper in the tag, so child views are looked up only
			// when a row is first inflated.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(_layout, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			wrapper.txtFileName.setText(name);
			wrapper.icon.setImageResource(icon);
			// In single mode, resource 0 leaves the check image empty.
			if (mData.multiSelection)
				wrapper.chk
						.setImageResource(mSelectedValues.contains(item.value) ? R.drawable.ic_checked
								: R.drawable.ic_unchecked);
			else
				wrapper.chk.setImageResource(0);

			return row;
		}
	}

	/**
	 * Caches the three child views of one row layout.
	 */
	private class ViewWrapper {
		public TextView txtFileName;
		public ImageView icon;
		public ImageView chk;

		public ViewWrapper(View parent) {
			if (txtFileName == null)
				txtFileName = (TextView) parent
						.findViewById(R.id.txtFileName);
			if (icon == null)
				icon = (ImageView) parent.findViewById(R.id.icon);
			if (chk == null)
				chk = (ImageView) parent.findViewById(R.id.imgChk);
		}
	}
}
