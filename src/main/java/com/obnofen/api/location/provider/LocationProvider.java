package com.obnofen.api.location.provider;

import com.obnofen.api.location.LocationResultListener;

/**
 * @description 定位提供者
 */
public abstract interface LocationProvider {
	/**
	 * 开始定位
	 */
	public abstract void start();

	/**
	 * 停止定位
	 */
	public abstract void stop();

	/**
	 * 释放定位资源
	 */
	public abstract void destroy();

	/**
	 * 添加监听器
	 */
	public abstract void addListener(LocationResultListener listener);

	/**
	 * 删除监听器
	 */
	public abstract void removeListener(LocationResultListener listener);

}
