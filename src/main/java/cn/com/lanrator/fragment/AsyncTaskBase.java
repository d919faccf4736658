/*
 * Base for background tasks that show a LoadingView while they run. The view is made visible
 * before doInBackground and hidden after it; a null LoadingView skips both steps.
 */
package cn.com.lanrator.fragment;

import android.os.AsyncTask;
import android.view.View;

import cn.com.lanrator.view.LoadingView;

/**
 * 后台任务基类：执行前显示加载框，结束后隐藏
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
