/*
 * Shows a dialog that offers more sounds. The purchase button passes the request to the host that
 * onAttach stored as the listener, and cancel only dismisses the dialog.
 */
package com.brilatra.naturalmetronome;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class SoundsDialogFragment extends DialogFragment {

	/**
	 * The host implements this, so the dialog can hand off the purchase without knowing how it is
	 * carried out.
	 */
	public interface SoundsPurchaseListener {
		public void onSoundsPurchaseRequest();
	}

	public SoundsPurchaseListener listener;

	@Override
	public void onAttach(Context context) {
		// The host context must implement SoundsPurchaseListener, or this cast throws
		// ClassCastException.
		listener = (SoundsPurchaseListener) context;

		super.onAttach(context);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder
				.setTitle(R.string.more_sounds_title)
				.setMessage(R.string.more_sounds_message)
				.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// call Activity method
						listener.onSoundsPurchaseRequest();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// nothing to do. Dialog will dismiss
					}
				});
		return builder.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
