/*
 * Base screen that fixes the setup order and gives subclasses one way to call the server.
 * getDataFromServer shows a progress dialog and runs the request on a background thread through
 * SOAServiceUtils. It then closes the dialog and hands the parsed object and a success flag to a
 * DataCallback on the main thread. The dialog is created once per activity and shared by every
 * request.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.vo.Request;

import com.evnolia.android.ActiveMeeting7.R;

/**
 * 所有界面的基类：onCreate 中依次调用 loadViewLayout、findViewById、setListener、processLogic
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context context;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hooks run, so loadViewLayout and the later steps can already use context.
		context = this;
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	/** 设置布局 */
	protected abstract void loadViewLayout();

	/** 查找控件 */
	protected abstract void findViewById();

	/** 设置监听 */
	protected abstract void setListener();

	/** 处理数据 */
	protected abstract void processLogic();

	public abstract void onClick(View v);

	/**
	 * 后台访问服务器，结果在主线程回调；失败时 paramObject 为 null
	 */
	protected <T> void getDataFromServer(final Request request, final DataCallback<T> callback) {
		// onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
		// thread. The dialog is therefore touched only on the main thread.
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Object[] doInBackground(Void... params) {
				// rt[0] holds the parsed object and rt[1] the status. If the inner callback has
				// not filled them by the time this method returns, both stay null and the call
				// counts as failed.
				final Object[] rt = new Object[2];
				new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<T>() {
					public void processData(T paramObject, int status, String info) {
						rt[0] = paramObject;
						rt[1] = status;
					}
				});
				return rt;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object[] rt) {
				closeProgressDialog();
				// Success needs a non-null object, a non-null status and a status other than -1.
				// The object itself is passed through unchanged even when the flag is false.
				callback.processData((T) rt[0], rt[0] != null && rt[1] != null && (Integer) rt[1] != -1);
			}
		}.execute();
	}

	/** 显示加载框 */
	protected void showProgressDialog() {
		// A finishing activity gets no dialog, since showing one on a closing window can throw.
		if (isFinishing()) {
			return;
		}
		// Built once and made non-cancelable, so the user cannot dismiss it while a request is
		// running. Because it is shared, the first request to finish closes it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.tv_loading));
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	/** 关闭加载框 */
	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Exceptions from dismiss are swallowed, for example when the window is already gone.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/** 服务器数据回调 */
	public abstract static class DataCallback<T> {
		public abstract void processData(T paramObject, boolean paramBoolean);
	}
}
