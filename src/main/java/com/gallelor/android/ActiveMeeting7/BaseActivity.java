/*
 * Base screen that fixes the setup order. onCreate stores the context, then calls loadViewLayout,
 * findViewById, setListener and processLogic, so subclasses set the layout before they look up
 * views. getDataFromServer shows a progress dialog, runs the request on an AsyncTask worker, and
 * hands the parsed result and a success flag to the callback on the UI thread.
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

/**
 * 页面基类：onCreate 依次调用 loadViewLayout、findViewById、setListener、processLogic
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context context;
	private ProgressDialog progressDialog;

	/**
	 * 服务器数据回调，在UI线程执行；ok 为 true 时 result 不为 null
	 */
	public interface DataCallback<T> {
		void processData(T result, boolean ok);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the template steps so subclasses can use it inside them.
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

	/**
	 * 显示进度框，在后台线程请求服务器，完成后在UI线程回调
	 */
	protected <T> void getDataFromServer(final Request request, final DataCallback<T> callback) {
		showProgressDialog();
		new AsyncTask<Void, Void, Boolean>() {
			// Written by the service callback on the worker thread and read in onPostExecute;
			// AsyncTask makes the value visible to the UI thread.
			T result;

			@Override
			protected Boolean doInBackground(Void... params) {
				int status = new SOAServiceUtils().getDataFromServer(request,
						new SOAServiceUtils.DataCallback<T>() {
							@Override
							public void processData(T parsed, int status, String info) {
								result = parsed;
							}
						});
				// Success needs status 200 and a parsed result; for example, status 200 with a
				// null result still reports false.
				return status == 200 && result != null;
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				// The dialog closes before the callback runs, so the callback may open its own
				// dialog.
				closeProgressDialog();
				callback.processData(result, ok);
			}
		}.execute();
	}

	private void showProgressDialog() {
		// Closing first means repeated requests do not stack dialogs; only the newest one is kept.
		closeProgressDialog();
		progressDialog = new ProgressDialog(this, R.style.dialog_light);
		progressDialog.setMessage(getString(R.string.LoginLoadContent));
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
