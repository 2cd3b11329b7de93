/*
 * Base screen for editing one resume section. Subclasses call initSuper once their layout is set,
 * and must call setSuperObject before any exit check. Leaving, by the title-bar back button or the
 * hardware back key, goes through checkChange. checkChange calls setData("backCheck") and then
 * compares superInfo with oldSuperInfo. When they differ, a dialog offers to save through
 * doSaveData or to discard and finish.
 */
package com.hr1288.android.activity.rm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.domain.SuperInfo;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.Utils;

public abstract class BaseEditActivity extends UmengActivity {

	protected boolean isUpdate = true;
	protected SuperInfo superInfo;
	protected SuperInfo oldSuperInfo;
	protected TextView title;
	protected LayoutInflater inflater;
	protected ProgressUtil progressUtil;
	/**
	 * Holds the "ResumeGuid" intent extra, which is null when the extra is absent, despite the
	 * empty default.
	 */
	String resumeGuid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resumeGuid = getIntent().getStringExtra("ResumeGuid");
	}

	/**
	 * 初始化标题栏、保存按钮和返回按钮
	 */
	public void initSuper() {
		// Must run after setContentView, because the title views are looked up by id from the
		// current layout.
		progressUtil = new ProgressUtil(this);
		inflater = LayoutInflater.from(this);
		title = (TextView) findViewById(R.id.tab_title);
		inflater.inflate(R.layout.back_view,
				(ViewGroup) findViewById(R.id.tab_title_left));
		inflater.inflate(R.layout.save_rm_banner,
				(ViewGroup) findViewById(R.id.tab_title_right));
		Utils.goBack(getWindow().getDecorView(), new GoBack() {

			@Override
			public void goBack() {
				// A true result means the unsaved-changes dialog is now showing and will decide
				// whether to finish, so the activity finishes here only when nothing changed.
				if (!checkChange(new CallBack() {

					@Override
					public void callBack() {
						finish();
					}
				})) {
					finish();
				}

			}
		});
	}

	public abstract void doSaveRm(View view);

	/**
	 * Shows the saving progress dialog; checkChange passes a callback that finishes the activity.
	 */
	public void doSaveData(CallBack callBack) {
		progressUtil.show("请稍后,正在保存数据...");
	}

	public abstract boolean setData(Object data);

	public abstract void cloneObject();

	public void setSuperObject(SuperInfo superInfo, SuperInfo oldSuperInfo) {
		this.superInfo = superInfo;
		this.oldSuperInfo = oldSuperInfo;
	}

	public void getData() {
		findViewById(R.id.list_load_layout).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key this method handles leaving itself through checkChange and returns
		// false; every other key goes to the superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!checkChange(new CallBack() {

				@Override
				public void callBack() {
					finish();
				}
			})) {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 用于检查数据是否改变,改变后处理 true 表示改变
	 */
	public boolean checkChange(final CallBack callBack) {
		boolean result = false;
		// setData is called with the marker "backCheck" before the comparison.
		setData("backCheck");
		// superInfo must be non-null here, and SuperInfo's equals decides what counts as a change.
		if (!superInfo.equals(oldSuperInfo)) {
			result = true;
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.dlog_tip_title_text)
					.setMessage("数据已经改动，是否保存?")
					.setPositiveButton(R.string.save_rm_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									doSaveData(callBack);
								}
							})
					.setNegativeButton(R.string.cancel_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Discarding closes the dialog and finishes without saving
									// anything.
									dialog.cancel();
									finish();
								}
							}).create().show();
		}
		return result;
	}
}
