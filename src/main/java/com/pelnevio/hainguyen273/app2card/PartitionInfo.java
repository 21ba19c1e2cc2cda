/*
 * A compound view for one partition: its size is entered as text or as a percentage on a seek bar,
 * its file-system type is picked with a spinner, and a status line shows the size and its limit.
 * Text edits, seek moves and setSize all set partitionSize and then call updateUI. updateUI
 * refreshes the other controls with their listeners detached and then notifies one
 * OnSizeChangeListener. availableSize, set from outside, caps what the user can enter.
 */
package com.pelnevio.hainguyen273.app2card;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class PartitionInfo extends LinearLayout 
	implements 
		SeekBar.OnSeekBarChangeListener, 
		TextWatcher {
	
	private Context context;
	private View flated;
	private TextView txtStatus;
	private EditText txtMB;
	private SeekBar seek;
	private Spinner spin;
	
	/**
	 * PartitionActivity2 refuses to save a first partition smaller than this.
	 */
	public static double MIN_FAT_SIZE = 35;

	
	private OnSizeChangeListener changeListener = null;
	
	public String defaultType = "fat32";
	/**
	 * 0 omits the "PART#" prefix from the status line, and 1 limits the spinner to defaultType.
	 */
	public int position = 0;
	
	public double totalSDCardSize = 0;
	/**
	 * Upper bound for this partition's size when the user edits it; setPartitionSize does not
	 * check against it.
	 */
	public double availableSize = 0;
	public double partitionSize = 0;
	
	public PartitionInfo(Context context) {
		super(context);
		flated = null;
		init(context);
	}
	
	public PartitionInfo(Context context, AttributeSet attr) {
		super(context, attr);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context, attr);
		
		this.setLayoutParams(params);
		
		flated = null;
		init(context);
	}
	
	public void init(Context context) {
		this.context = context;
		
		flated = LayoutInflater.from(context).inflate(R.layout.partition_info, this, true);
		
		txtStatus = ((TextView)flated.findViewById(R.id.txtStatus));
		
		
		txtMB = ((EditText)flated.findViewById(R.id.txtMB));
		txtMB.addTextChangedListener(this);
		
		seek = ((SeekBar)flated.findViewById(R.id.slider));
		seek.setMax(100);		
		seek.setOnSeekBarChangeListener(this);
		
		spin = (Spinner)flated.findViewById(R.id.spinner);
		
		// totalSDCardSize is still 0 at this point, so the limit starts at 0. The progress value
		// computes NaN, which Java's int cast turns into 0.
		setAvailableSize(totalSDCardSize);
		
		bindSpinner();
		
	}
	
	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		changeListener = listener;
	}
	
	public void setSdCardTotalSize(double size) {
		this.totalSDCardSize = size;
		setAvailableSize(size);	
	}
	
	public void setPartitionSize(final double size) {
		partitionSize = size;
		updateUI(true);
		
		raiseOnSizeChangedEvent();
	}
	
	public void setAvailableSize(final double availSize) {
		this.availableSize = availSize;
		updateUI(true);
	}
	
	public void setPosition(int pos) {
		position = pos;
		// Rebinding is needed because the position decides which adapter the spinner uses.
		bindSpinner();
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		partitionSize = 0;
		try {
			// Text that is not a number leaves the size at 0 and shows a toast.
			partitionSize = Double.parseDouble(txtMB.getText().toString().trim() + "d");
		} catch (Exception e) {
			Toast.makeText(context, "Partition size must be number", Toast.LENGTH_SHORT).show();
			partitionSize = 0;
		}
		
		// For example, typing 1500 with 1300 available gives 1300. updateUI(false) leaves the
		// typed text in the field, while the bar and the status line show 1300.
		if(partitionSize > availableSize) {
			partitionSize = availableSize;
			
			// full message
			Toast.makeText(context, "Your SD card is full.", Toast.LENGTH_SHORT).show();
		}
		
		updateUI(false);
		raiseOnSizeChangedEvent();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
		// progress is %
		
		int maxAllowedProgress = (int)(availableSize * 100/totalSDCardSize);
		
		if(progress > maxAllowedProgress) {
			progress = maxAllowedProgress;
			seek.setProgress(maxAllowedProgress);
			Toast.makeText(context, "Your SD card is full.", Toast.LENGTH_SHORT).show();
		}
		// Seek input can only give whole percentages of the total.
		partitionSize = (progress * totalSDCardSize)/100; 
		
		updateUI(true);
		raiseOnSizeChangedEvent();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	private void bindSpinner() {
		
		ArrayAdapter<CharSequence> adapter = null;
		
		if(position == 1)
		{
			adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
			adapter.add(this.defaultType);
		}
		else
		{
			// defPos then selects defaultType in whichever list was bound.
			adapter = ArrayAdapter.createFromResource(context, R.array.partitions, android.R.layout.simple_spinner_item);
		}
		    
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		
		int defPos = 0;
		
		try	{
			defPos = adapter.getPosition(defaultType);  
		} catch (Exception ex) {
			defPos = 0;
		}
		
		spin.setSelection(defPos);
		
	}
	
	
	private void raiseOnSizeChangedEvent() {
		if(changeListener != null)
			changeListener.OnSizeChanged(this, partitionSize);
	}
	
	private void updateUI(boolean updateTxtMB) {
		DecimalFormat df = new DecimalFormat("#.##");
		String avail = df.format(availableSize);
		String size = df.format(partitionSize);
		 
		int progress = (int) (partitionSize * 100/ totalSDCardSize);
		// Detaching the listener keeps this programmatic change from re-entering
		// onProgressChanged, which would round partitionSize to a whole percentage.
		seek.setOnSeekBarChangeListener(null);
		seek.setProgress(progress);
		seek.setOnSeekBarChangeListener(this);
		
		txtStatus.setText((position == 0 ? "" : "PART#" + position + ": ") + "Set: " + size + ", Max: " + avail + "MB");
		
		if(updateTxtMB) {
			// Detaching the watcher likewise stops setText from running afterTextChanged again.
			txtMB.removeTextChangedListener(this);
			txtMB.setText(size);
			txtMB.addTextChangedListener(this);
		}
	}
	
	public String getSelectedType(){
		if(spin != null){
			return spin.getSelectedItem().toString(); 
		}
		return null;
	}
	
	public interface OnSizeChangeListener {
		public void OnSizeChanged(View partInfo, double partSize);
	}
}
