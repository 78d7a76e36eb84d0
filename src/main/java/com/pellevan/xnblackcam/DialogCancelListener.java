/*
 * Dialog button handler that cancels the dialog whichever button was pressed.
 */
package com.pellevan.xnblackcam;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
