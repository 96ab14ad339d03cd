/*
 * Builds the prompt for an available update from an UpdateInfo passed in the fragment arguments
 * under "update_info", adding a checkbox that lets the user skip that version. The positive button
 * hands the info to UpdateManager.startUpdate. Every dismissal then reads the checkbox, and if it
 * is ticked the version is stored as ignored so that UpdateManager.isNewerVersion rejects it on
 * later checks.
 */
package com.quavafen.update;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.quavafen.util.display.DensityUtils;

/*
*
* 更新程序对话框
*
* */
public class UpdateDialog extends DialogFragment {
	private CheckBox ignoreCheckBox;
	private UpdateInfo updateInfo;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			updateInfo = (UpdateInfo) args.getSerializable("update_info");
			if (updateInfo != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
				FrameLayout container = new FrameLayout(getContext());
				ignoreCheckBox = new CheckBox(getContext());
				ignoreCheckBox.setText("忽略此次更新");
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = DensityUtils.dip2px(16f);
				params.topMargin = DensityUtils.dip2px(16f);
				container.addView(ignoreCheckBox, params);
				builder.setView(container);
				
				String content = updateInfo.getContent();
				if (!TextUtils.isEmpty(content)) {
					// Server text may hold literal backslash-n pairs instead of real newlines, so
					// they are turned into the platform line separator before display.
					content = content.replace("\\n", System.getProperty("line.separator"));
				}
				builder.setTitle(updateInfo.getTitle()).setMessage(content)
						.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UpdateManager.getInstance().startUpdate(updateInfo);
							}
						}).setNegativeButton("不了", null);
				return builder.create();
			} else {
				// Arguments that exist but lack the info produce no dialog, while missing
				// arguments fall back to the default dialog below.
				return null;
			}
		}

		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		saveIgnoredVersion();
	}
	
	private void saveIgnoredVersion() {
		// This runs after every dismissal, including one caused by "马上更新", so a ticked box records
		// the version as ignored even when the user chose to update. ignoreCheckBox is only
		// created when updateInfo was non-null, so the updateInfo test also guards the checkbox.
		if (updateInfo != null && ignoreCheckBox.isChecked()) {
			UpdateManager.getInstance().setIgnoredVersion(updateInfo.getVersion());
		}
	}
}
