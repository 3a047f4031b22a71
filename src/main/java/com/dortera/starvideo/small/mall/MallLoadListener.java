/*
 * Callback contract for the mall loader threads, which call it from their own background thread.
 */
package com.dortera.starvideo.small.mall;

import java.util.ArrayList;

public interface MallLoadListener
{
	/**
	 * 当线程工作执行完成时，通过该方法回调处理
	 * @param items 执行完成返回的结果数据, 目前业务有两种数据类型：ResourceInfo/MallFile
	 */
	public void onLoaded(ArrayList<?>  items);
	
	/**
	 * 当线程工作执行失败时，通过该方法回调处理
	 */
	public void onFailed();
}
