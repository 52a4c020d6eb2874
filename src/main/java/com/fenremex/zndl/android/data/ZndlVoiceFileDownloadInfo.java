/*
 * Download record for a voice file, adding nothing to the file id and size fields it inherits.
 */
package com.fenremex.zndl.android.data;

public class ZndlVoiceFileDownloadInfo extends ZndlFileDownloadInfo {

}
