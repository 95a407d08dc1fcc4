/*
 * Contract for a screen that supplies its layout resource ID plus separate view, listener and data
 * setup hooks.
 */
package cn.ellator.film.xflh.Interface;

public interface UiOperation {
	/**
	 * 布局ID
	 * 
	 * @return
	 */
	public abstract int getLayoutResID();

	/**
	 * 初始化视图
	 */
	public abstract void initView();

	/**
	 * 初始化监听器
	 */
	public abstract void initListener();

	/**
	 * 初始化数据
	 */
	public abstract void initData();
}
