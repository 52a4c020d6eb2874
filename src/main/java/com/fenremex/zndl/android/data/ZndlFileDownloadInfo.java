/*
 * Download progress record keyed by file id, with total and downloaded sizes held as strings.
 */
package com.fenremex.zndl.android.data;

public class ZndlFileDownloadInfo {

	public String fileId;
	
	public String fileSizeTotal;
	
	public String fileSizeDownload;
	
}
