/*
 * Download record for one spot, where howmany gives the file count used to tell when all files are
 * done.
 */
package com.fenremex.zndl.android.data;

public class ZndlSpotDownload {
	  
	//景点名称，如漱玉泉
	public String name;
	
	//景点编码
	public String code;
	
	//需要下载文件总个数，用于计算是否全部下载完成
	public int howmany;
}
