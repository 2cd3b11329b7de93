/*
 * Caches bitmaps and files under a per-user folder on external storage, keyed by the account in
 * HrApplication.myemail. getImage ties the helpers together: it takes the last URL segment as the
 * file name, tries readFile to decode it, and on a miss downloads the image through Caller and
 * stores it with saveBitmap. Every operation first checks that storage is mounted, and returns
 * false or null when it is not.
 */
package com.hr1288.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.hr1288.android.HrApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * sdcard操作
 * @ClassName: SdcardUtil.java
 */
public class SdcardUtil {

	public static String getDirName() {
		// The path ends with a separator so callers can append a bare file name; for account a@b
		// it is the storage root, the app folder, then a@b/.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "hr1288" + File.separator
				+ HrApplication.myemail + File.separator;
	}

	/**
	 * sdcard是否存在
	 * @Title: SdcardUtil 
	 * @return
	 */
	public static boolean checkSdcard() {
		// Only the fully mounted, writable state counts; read-only media gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()); 
	}

	/**
	 * 检查文件是否存在
	 * @Title: SdcardUtil 
	 * @param checkDirName
	 * @param fileName
	 * @return
	 */
	public static boolean checkFile(String checkDirName, String fileName) {
		boolean flag = false;
		// 存在sdcard
		if (checkSdcard()) {
			// The name is appended directly, so checkDirName must end with a separator, as
			// getDirName's result does.
			String path = checkDirName + fileName;
			Log.d("ex","path:"+path);
			File file = new File(path);
			if (file.exists())
				flag = true;
		}
		return flag;
	}

	/**
	 * 获取网络图片到sdcard 如果sdcard获取不到再去网络获取
	 * @Title: SdcardUtil 
	 * @param context
	 * @param strUrl
	 * @return
	 */
	public static String getImage(Context context, String strUrl) {
		// For a URL ending in /img/photo.jpg the cache name is photo.jpg, so two URLs with the
		// same final segment share one cached file.
		String bitName = strUrl.substring(strUrl.lastIndexOf("/") + 1);
		// Passing 0,0 asks for the image at its stored size, unscaled.
		Bitmap bitmap = SdcardUtil.readFile(SdcardUtil.getDirName(), bitName,0,0);
		if (bitmap == null) {
			bitmap = Caller.getBitMap(Caller
					.getInputStreamByGet(Caller.getHttpClient(context), strUrl));
			saveBitmap(SdcardUtil.getDirName(), bitName, bitmap);
		}
		
		// The name is returned even when the download or save failed, so callers must still handle
		// a missing file.
		return bitName;
	}

	public static boolean deleteFile(String checkDirName, String fileName) {
		boolean flag = false;
		if (checkSdcard()) {
			String path = checkDirName + fileName;
			try {
				File file = new File(path);
				flag = file.delete();
			} catch (Exception e) {
				Log.d(SdcardUtil.class.getName(), ".deleteFile:" + e.toString());
			}
		}
		return flag;
	}

	public static boolean saveBitmap(String checkDirName, String fileName,
			Bitmap mBitmap) {
		boolean flag = false;
		if (checkSdcard()) {
			String path = checkDirName + fileName;
			Log.d("ex","path:"+path);
			File file = new File(path);
			// An existing file counts as success and is never overwritten.
			if (file.exists())
				flag = true;
			else {
				File fpath;
				FileOutputStream fOut = null;
				try {
					fpath = new File(checkDirName);
					if (!fpath.exists())
						fpath.mkdirs();
					file.createNewFile();
					fOut = new FileOutputStream(file);
					// Always encodes as JPEG at quality 100, whatever the file name's extension,
					// so any transparency is dropped.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					flag = true;
				} catch (Exception e) {
					// 没写成（如图片为空）就删掉空文件，下次再取
					file.delete();
					Log.d(SdcardUtil.class.getName(), ".saveBitmap:" + e.toString());
				} finally {
					if (fOut != null) {
						try {
							fOut.flush();
							fOut.close();
						} catch (Exception e) {
							Log.d("ex", "close file:" + e.toString());
						}
					}
				}
			}
		}
		return flag;
	}

	public static Bitmap readFile(String checkDirName, String bitName, int w, int h) {
		Bitmap b = null;
		// 存在sdcard
		if (checkSdcard()) {
			try {
				// Decode errors are swallowed, so an unreadable file looks the same as a cache
				// miss.
				b = createNewBitmap(checkDirName + bitName, w, h);
			} catch (Exception e) {
			}
		}
		return b;

	}
	
	public static Bitmap createNewBitmap(String filePath, int newWidth, int newHeight) throws Exception{
		Bitmap resizeBmp = null;   
		BitmapFactory.Options opts = new BitmapFactory.Options();   
		// decodeFile returns null instead of throwing for a missing or undecodable file, and the
		// null check passes that through as the result.
		Bitmap btp = BitmapFactory.decodeFile(filePath,opts);     
		if(btp==null){
			resizeBmp = null; 
		}else{
		
			// 宽高都为0时不缩放
			if(newWidth==0 && newHeight==0)
				resizeBmp = btp;
			else
				resizeBmp = Bitmap.createScaledBitmap(btp, newWidth, newHeight,true); 
		}
		return resizeBmp;
		     
	}

	public static File readFile(String checkDirName, String fileName) {
		// 存在sdcard
		if (!checkSdcard())
			return null;
		File file = null;
		try {
			// Unlike the other helpers, this overload inserts the separator itself; java.io.File
			// collapses the doubled separator that a directory ending in one produces.
			file = new File(checkDirName + File.separator + fileName);
			if (!file.exists())
				file = null;
		} catch (Exception e) {
			Log.e(SdcardUtil.class.getName(), "读取文件异常："+e.toString());
			file = null;
		}
		return file;

	}

}
