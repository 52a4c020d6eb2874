/*
 * Wraps file access for two storage areas: app-private files opened through Context by bare name,
 * and paths resolved against the external storage root. Internal helpers report failure as false
 * or null, while external write helpers rethrow any failure as a new IOException with no message.
 * The recursive delete and list helpers strip SD_CARD_ROOT_PATH plus a slash from each child's
 * absolute path, then resolve the result against the root again.
 */
package com.fenremex.zndl.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class FileUtils {
	
	public static boolean isSDCardReady() {
	    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
	}
	
	/**
	 * Captured once when the class loads; the recursive helpers rely on it matching the prefix of
	 * the paths that listFiles returns.
	 */
	public static final String SD_CARD_ROOT_PATH = getSDCardRootAbsolutePath();
	public static File getSDCardRootDirectory() {
	    return Environment.getExternalStorageDirectory();
	}
	
	public static String getSDCardRootAbsolutePath() {
	    return Environment.getExternalStorageDirectory().getAbsolutePath();
	}	
	
	public static boolean isAvaiableSpace(int bytes) {
	    // Stays false when storage isn't mounted. The product is taken in long: 1,000,000 free
	    // blocks of 4096 bytes give 4,096,000,000, beyond int range, and any int request then
	    // passes.
	    boolean ishasSpace = false;  
	    if (isSDCardReady()) {
	        String sdcard = Environment.getExternalStorageDirectory().getPath();
	        StatFs statFs = new StatFs(sdcard);  
	        long blockSize = statFs.getBlockSize();  
	        long blocks = statFs.getAvailableBlocks();  
	        long availableSpare =(blocks*blockSize);  
	        if(availableSpare >= bytes){  
	            ishasSpace = true;
	        }
	    }  
	    return ishasSpace; 
	}

	public static boolean fileExists(Context context, String fileName) {
		// getFileStreamPath maps the bare name into the app's private files directory, where
		// openFileOutput writes.
		File file = context.getFileStreamPath(fileName);
		return file.exists();
	}
	
	// 内部存储空间只允许app自己访问，在app的data/data文件夹下
	public static boolean appendFile(Context context, String fileName, byte[] content, int len) {
		boolean ret = true;
		
		FileOutputStream fops = null;
		try {
			// MODE_APPEND creates the file if needed and writes after existing bytes; only
			// content[0..len) is written, and a len past the array's end throws, which becomes
			// false.
			fops = context.openFileOutput(fileName, Context.MODE_APPEND);			
			fops.write(content, 0, len);
		} catch (Exception e) {
			ret = false;
		} finally {
		    // Runs even when opening failed and fops is still null, which closeQuietly ignores.
		    IOUtils.closeQuietly(fops);
		}
		
		return ret;
	}

	// 内部存储空间只允许app自己访问，在app的data/data文件夹下
	public static boolean writeFile(Context context, String fileName, byte[] content, int len) {
		boolean ret = true;
		
		FileOutputStream fops = null;
		try {
			// MODE_PRIVATE replaces any existing contents of the file.
			fops = context.openFileOutput(fileName, Context.MODE_PRIVATE);					
			fops.write(content, 0, len);
		} catch (Exception e) {
			ret = false;
		} finally {
		    IOUtils.closeQuietly(fops);
		}
		
		return ret;
	}
	
	// 内部存储空间只允许app自己访问，在app的data/data文件夹下
	public static byte[] readFile(Context context, String fileName) {
		byte[] buffer = null;
		
		FileInputStream fips = null;
		try {
			fips = context.openFileInput(fileName);
			// The buffer is sized by available() and filled by one read; if the file can't be
			// opened, buffer stays null and null is returned.
			buffer = new byte[fips.available()];
			fips.read(buffer);
		} catch (Exception e) {
		} finally {
		    IOUtils.closeQuietly(fips);
		}
		
		return buffer;
	}
	
	// 内部存储空间只允许app自己访问，在app的data/data文件夹下
	public void deleteFile(Context context, String fileName) {
		// Instance method, unlike the rest; the boolean from Context.deleteFile is dropped.
		context.deleteFile(fileName);
	}	

	// 外部存储器，自定义路径，自定义可对其他app开放
	public static boolean SDCardFileExists(String fileName) {
		File file = new File(getSDCardRootDirectory(), fileName);
		return file.exists();
	}
	
    public static long SDCardFileLength(String fileName) {
        // File.length gives 0 for a missing file, the same as for an empty one.
        File file = new File(getSDCardRootDirectory(), fileName);
        return file.length();
    }
	
	// 外部存储器，自定义路径，自定义可对其他app开放
	public static void appendSDCardFile(String fileName, byte[] content, int len) throws IOException {
		RandomAccessFile accessFile = null;
		try {
		    File file = new File(getSDCardRootDirectory(), fileName);
		    // "rw" creates a missing file; seeking to its current length puts the write after the
		    // existing bytes.
		    accessFile = new RandomAccessFile(file, "rw");
		    accessFile.seek(file.length());
		    accessFile.write(content, 0, len);
		} catch (Exception e) {
			// Every failure, including a bad len or a missing parent directory, surfaces only as a
			// bare IOException with no cause.
			throw new IOException();
		} finally {
		    IOUtils.closeQuietly(accessFile);
		}
	}	
	
	// 外部存储器，自定义路径，自定义可对其他app开放
	public static void writeSDCardFile(String fileName, byte[] content, int len) throws IOException {
		FileOutputStream fops = null;
		try {
			File file = new File(getSDCardRootDirectory(), fileName);
			// FileOutputStream truncates an existing file; its parent directory must already
			// exist, for instance via createSDCardDirectory.
			fops = new FileOutputStream(file);
			fops.write(content, 0, len);
		} catch (Exception e) {
			throw new IOException();
		} finally {
		    IOUtils.closeQuietly(fops);
		}
	}
	
	// 外部存储器，自定义路径，自定义可对其他app开放
    public static void writeSDCardFile(String fileName, String content) throws IOException {
        FileOutputStream fops = null;
        try {
            File file = new File(getSDCardRootDirectory(), fileName);
            fops = new FileOutputStream(file);
            fops.write(content.getBytes());
        } catch (Exception e) {
            throw new IOException();
        } finally {
            IOUtils.closeQuietly(fops);
        }
    }
	
	public static byte[] readSDCardFile(String fileName) {
		byte[] buffer = null;
		
		FileInputStream fips = null;
		try {
			File file = new File(getSDCardRootDirectory(), fileName);
			fips = new FileInputStream(file);
			// Same single-read pattern as readFile; null comes back when the file is missing.
			buffer = new byte[fips.available()];
			fips.read(buffer);
		} catch (Exception e) {
		} finally {
		    IOUtils.closeQuietly(fips);
		}
		
		return buffer;
	}
	
    public static void createSDCardDirectory(String dirPath) {
        File dir = new File(getSDCardRootDirectory(), dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
	
    public static void deleteSDCardFile(String filePath) {
        File file = new File(getSDCardRootDirectory(), filePath);
        // Depth-first: a file is deleted at once, a directory is emptied child by child and then
        // removed; a missing path is left alone.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (File fi: fileList) {
                // With root /storage/emulated/0, child /storage/emulated/0/zndl/a.mp3 becomes
                // zndl/a.mp3 and is resolved against the root again.
                deleteSDCardFile(fi.getPath().replace(FileUtils.SD_CARD_ROOT_PATH + "/", ""));
            }
            file.delete();
        }
    }
    
    public static void renameSDCardFile(String oldPath, String newPath) {
        File oldFile = new File(getSDCardRootDirectory(), oldPath);
        File newFile = new File(getSDCardRootDirectory(), newPath);
        // An existing target, file or whole tree, is removed first so renameTo can take its name;
        // renameTo's result is ignored.
        if(newFile.exists())
            deleteSDCardFile(newPath);
        oldFile.renameTo(newFile);
    }
    
    public static void getSDCardFileList(String filePath, List<String> files) {
        File file = new File(getSDCardRootDirectory(), filePath);
        // Only files are added, as root-relative paths; directories are descended with the same
        // prefix stripping, and the caller's list is appended to, never cleared.
        if (file.isFile()) {
            files.add(filePath);
        }
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (File fi: fileList) {
                getSDCardFileList(fi.getPath().replace(FileUtils.SD_CARD_ROOT_PATH + "/", ""), files);
            }
        }
    }
    
    public static void createCacheDir(String path) {
        // Unlike the SD card helpers, path is used as given rather than under the external root.
        File f = new File(path);
        f.mkdirs();
    }
    
    public static Bitmap readImageFromStorage(String path, String fileName) {
        String imgNamePath = path + "/" +  fileName;
        return BitmapFactory.decodeFile(imgNamePath);

    }
    
    public static boolean isExternalStorageReady() {  
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {  
            return true;  
        } else {  
            return false;
        }
    }
	
    /**
     * Copies the asset "share.png" to an absolute path in 1 KB chunks. Both streams are closed
     * whether or not the copy fails.
     */
    public static void copyBigDataToSD(Context context, String strOutFileName)throws IOException {
        // The output is opened before the try, so its failure throws before any asset is opened;
        // once open, the finally closes it even if opening the asset fails.
        OutputStream myOutput = new FileOutputStream(strOutFileName);
        InputStream myInput = null;
        try {
            myInput = context.getAssets().open("share.png");
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            // read returns -1 at end of stream, which ends the loop.
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
        } finally {
            IOUtils.closeQuietly(myInput);
            IOUtils.closeQuietly(myOutput);
        }
    }	
}
