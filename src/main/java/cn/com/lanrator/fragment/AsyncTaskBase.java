/*
 * Base for background tasks that show a loading view while they run: onPreExecute shows it and
 * onPostExecute hides it, both on the UI thread. Subclasses that override these hooks must call
 * super to keep the view in step.
 */
package cn.com.lanrator.fragment;

import android.os.AsyncTask;
import android.view.View;

import cn.com.lanrator.view.LoadingView;

/**
 * 带加载动画的异步任务：开始时显示 LoadingView，结束时隐藏；LoadingView 可以为 null
 */
public abstract class AsyncTaskBase extends AsyncTask<Integer, Integer, Integer> {

	private LoadingView mLoadingView;

	public AsyncTaskBase(LoadingView loadingView) {
		this.mLoadingView = loadingView;
	}

	@Override
	protected void onPreExecute() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}
}
