/*
 * Makes the back key on a showing progress dialog dismiss that dialog and finish the host
 * activity.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.baidu.mobads.remote.util.Logger;

class WallDialogKeyListener implements DialogInterface.OnKeyListener
{
	final WallActivity activity;

	WallDialogKeyListener(WallActivity activity)
	{
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			try
			{
				// Only the key-down while the dialog shows is consumed. The key-up, other keys and
				// any caught exception return false, so the dialog's default handling runs.
				if (this.activity.progressDialog.isShowing() && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					Logger.logValues(new Object[] { WallActivity.tag, "ProcessDialog BACK" });
					this.activity.progressDialog.dismiss();
					this.activity.hostActivity.finish();
					return true;
				}
			}
			catch (Exception e)
			{
				Logger.logTaggedException(WallActivity.tag, e);
			}
		}
		return false;
	}
}
