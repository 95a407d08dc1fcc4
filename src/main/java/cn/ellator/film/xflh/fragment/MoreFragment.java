/*
 * Gives the more tab the fragment_home layout, inflated directly in onCreateView without a parent;
 * getLayoutResID returns 0 and every other hook, including closeProgressBar and loadUrl, does
 * nothing.
 */
package cn.ellator.film.xflh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ellator.film.xflh.R;

/**
 * 更多
 */
public class MoreFragment extends BaseFragment {

	@Override
	public int getLayoutResID() {
		return 0;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, null);
	}

	@Override
	public void closeProgressBar() {
		
	}

	@Override
	public void loadUrl(String url) {
		
	}

}
