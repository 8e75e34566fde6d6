/*
 * Resolves and manages the app's download and cache folders under one root: the app info's
 * external path, or the internal cache dir when that is null. Resource and temp folders are cached
 * as File objects on first use. Space checks create the folder, then compare its usable bytes with
 * the requested amount. The miniprofile and emoticon caches sit inside the temp folder, and
 * recursive helpers delete or log a tree.
 */
package jp.elbeza.minime.utility;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.util.CommonServiceLocator;

public class FileUtil {

	/**
	 * Each is built once from the root in effect at first use, so a later change of the external
	 * path does not affect them.
	 */
	private static File downloadDir = null;
	private static File downloadTmpDir = null;

    public static boolean writableExternalStorage() {
    	return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }
    
	public static String getDownloadRscTmpDir() {
		String basedocroot = CommonServiceLocator.getInstance().getAppInfo().getExternalPath();
		// A null external path falls back to the internal cache dir, giving
		// "<cacheDir>/cache/tmp/".
		if (basedocroot == null) basedocroot = CommonServiceLocator.getInstance().getApplication().getCacheDir().toString();
    	return basedocroot + "/cache/tmp/";
    }
    
    public static String getDownloadRscDir() {
		String basedocroot = CommonServiceLocator.getInstance().getAppInfo().getExternalPath();
		if (basedocroot == null) basedocroot = CommonServiceLocator.getInstance().getApplication().getCacheDir().toString();
    	return basedocroot + "/files/resources/";
    }
    
    public static File getDownloadRscTmpDirFile() {
    	if (downloadTmpDir == null) {
    		downloadTmpDir = new File(getDownloadRscTmpDir());
    	}
    	return downloadTmpDir;
    }
    
    public static File getDownloadRscDirFile() {
    	if (downloadDir == null) {
    		downloadDir = new File(getDownloadRscDir());
    	}
    	return downloadDir;
    }
    
    /**
     * With makeDir true, a missing folder is created with its parents; the result is re-checked
     * afterwards, so a failed mkdirs returns false.
     */
    public static boolean isExistDirector(File dir, boolean makeDir) {
    	boolean rt = dir.exists();
    	if (rt == false && makeDir == true) {
    		dir.mkdirs();
    		rt = dir.exists();
    	}
    	return rt;
    }
    
    public static boolean hasAnyFileAtDirector(File dir) {
    	// True only when the directory holds one or more entries.
    	return isExistDirector(dir, false) && dir.isDirectory() && dir.list().length>0;
    }
    
    public static boolean isEnoughDiskSpaceOfDownloadRscTmpDir(long needSpace) {
		File tmpdir = getDownloadRscTmpDirFile();
    	return hasEnoughDiskSpace(tmpdir, needSpace);
    }
    
    public static boolean isEnoughDiskSpaceOfDownloadRscDir(long needSpace) {
		File dir = getDownloadRscDirFile();
    	return hasEnoughDiskSpace(dir, needSpace);
    }
    
    /**
     * Creates the folder first so that the space query runs against an existing path.
     */
    @TargetApi(9)
	private static boolean hasEnoughDiskSpace(File targetFolder, long neeSpace) {
		// check dir
		isExistDirector(targetFolder, true);
		
    	// check free disk space
    	long diskSpce = 0;
		// API 9 and later use getUsableSpace. Older versions multiply block size by free blocks,
		// cast to long first, since 4096 × 1,000,000 is about 4.1e9 and would overflow an int.
		if (Build.VERSION.SDK_INT > 8) {
			diskSpce = targetFolder.getUsableSpace(); // API level 9
		} else {
			StatFs stat = new StatFs(targetFolder.getPath());
			diskSpce = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		}

    	// Free space exactly equal to the need counts as enough.
    	return diskSpce >= neeSpace;
    }
    
	public static String getMiniProfileCacheDir() {
		return getDownloadRscTmpDir() + "miniprofile/";
    }
    
    public static void createMiniProfileCacheDir() {
    	File cacheDir = new File(getMiniProfileCacheDir());
    	if(!cacheDir.exists()) cacheDir.mkdirs();
    }
    
    public static void clearMiniProfileCacheDir() {
    	File miniprofileCacheDir = new File(getMiniProfileCacheDir());
    	removeDir(miniprofileCacheDir);
    }
    
	public static String getEmoticonCacheDir() {
		return getDownloadRscTmpDir() + "emoticon/";
    }
    
    public static void createEmoticonCacheDir() {
    	File cacheDir = new File(getEmoticonCacheDir());
    	if(!cacheDir.exists()) cacheDir.mkdirs();
    }
    
    public static void clearEmoticonCacheDir(){
    	File emoticonCacheDir = new File(getEmoticonCacheDir());
    	removeDir(emoticonCacheDir);
    }
    
    /**
     * Recurses through subfolders deleting files only; the directories themselves are left in
     * place.
     */
    public static void removeDir(File delDir){
        if(delDir.isDirectory()){  // check File is directory or not
            String[] subDir = delDir.list();
            int index = subDir.length;
            for(int i=0; i<index; i++){
                File subFile = new File(delDir, subDir[i]);
                removeDir(subFile);
            }
        }else {
            delDir.delete();
        }
    }
    
    /**
     * Logs the path of every file under dir, recursing into subfolders; directory entries
     * themselves are not logged.
     */
    public static void displayFileStructure(File dir) {

         if (dir.isDirectory()) {

              for (String tempFileName : dir.list())

              displayFileStructure(new File(dir, tempFileName));

         } else
        	 DebugManager.printLog( dir.toString());
    }
}
