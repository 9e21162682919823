/*
 * A dialog preference for picking a whole number from 0 to 99 and storing it as an int.
 * onCreateDialogView builds the picker, starts it at the stored value (0 if none is stored) and
 * keeps it in a field. onDialogClosed then reads that field, so it depends on the dialog view
 * having been created first.
 */
package co.lorberel.nfcringunlockpro.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import co.lorberel.nfcringunlockpro.R;

public class SingleNumberPickerPreference extends DialogPreference {

	View rootView;

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray typedArray, int index) {
		// The XML default is ignored: this always yields 0.
		return 0;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int value = numberPicker.getValue();
			// If a change listener returns false, the value is dropped and the stored int stays as
			// it was.
			if (callChangeListener(value)) {

				persistInt(value);
				notifyChanged();
			}
		}
	}

	@Override
	protected View onCreateDialogView() {

		// One label per picker value, so position i shows the text of i, for example 7 shows "7".
		final String[] nums = new String[100];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = Integer.toString(i);
		}

		rootView = LayoutInflater.from(getContext()).inflate(R.layout.single_number_picker, null);
		numberPicker = (NumberPicker) rootView.findViewById(R.id.number);
		numberPicker.setMaxValue(99);
		numberPicker.setMinValue(0);
		numberPicker.setDisplayedValues(nums);

		numberPicker.setValue(getPersistedInt(0));

		return rootView;
	}

	private NumberPicker numberPicker = null;

	public SingleNumberPickerPreference(Context ctxt) {
		this(ctxt, null);
	}

	public SingleNumberPickerPreference(Context ctxt, AttributeSet attrs) {
		this(ctxt, attrs, 0);
	}

	public SingleNumberPickerPreference(Context ctxt, AttributeSet attrs, int defStyle) {
		super(ctxt, attrs, defStyle);

		setPositiveButtonText("Set");
		setNegativeButtonText("Cancel");
	}
}
