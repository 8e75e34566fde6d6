/*
 * Locates files bundled in the app's assets: one method tells whether a named item exists in its
 * asset folder, the other reports where an asset's bytes sit inside the installed package. Both
 * read the static context, which must be set before either is called.
 */
package jp.elbeza.minime.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AssetFileManager {

		
	/**
	 * Must be assigned before any method here runs, since both dereference it.
	 */
	public static Context context;
	public static String apkFilepath=null;

    private static List<String> mapList = null;
    private static AssetManager am;

    public static class AssetFileDescripter{
        public int length;
        public int offset;
    }

    public static boolean checkIfInAsserts(String arrayName)
    {
        // The AssetManager is fetched only while mapList is still null, which is the first call;
        // later calls reuse it.
        if(mapList==null)
            am = context.getAssets();

        try {
            String path=PC_ItemFolderPolicy.itemPathWithName(arrayName);
            // Keeps only the folder part of the item path, so "a/b/x.cbf" becomes "a/b"; a path
            // with no slash makes substring throw.
            path=path.substring(0,path.lastIndexOf("/"));
            mapList=Arrays.asList(am.list(""+path));

        } catch (IOException e) {
        }
        // Entries are bare file names, so the item name gets ".cbf" appended before matching, e.g.
        // "foo" matches "foo.cbf".
        return mapList.contains(arrayName + ".cbf");
    }

	public static AssetFileDescripter getFileDescripter(String arrayName){

		// The package path is resolved once and cached in the static field.
		if(apkFilepath==null){
			PackageManager packMgmr = context.getPackageManager();
			try {
				apkFilepath = packMgmr.getApplicationInfo(context.getPackageName(), 0).sourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

        int offset=0;
        int fileSize=0;
        AssetManager assetManager=context.getAssets();
        try {

            // openFd works only for assets stored uncompressed; on any failure the offset and
            // length stay 0.
            AssetFileDescriptor assFD=assetManager.openFd(arrayName);
            if(assFD!=null){
                offset = (int)assFD.getStartOffset();
                fileSize = (int) assFD.getLength();
                assFD.close();
            }
            
		} catch (IOException e) {
		}

        AssetFileDescripter d=new AssetFileDescripter();
        d.offset=offset;
        d.length=fileSize;
		return d;
	}
}
