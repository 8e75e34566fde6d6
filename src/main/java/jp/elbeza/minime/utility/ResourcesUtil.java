/*
 * Gives static access to bundled assets, downloadable text resources and the shared configuration
 * preferences. getMessageFromFile resolves a message path, prefers a copy under the download
 * resource directory and falls back to the asset with the same relative path. Each preference
 * helper fetches the shared preferences from CommonServiceLocator on every call, and each write
 * commits at once while swallowing any exception, so a failed write is invisible to the caller.
 * The asset manager is read once when the class loads, so ServiceLocator must already hold it
 * before any member here is first touched.
 */
package jp.elbeza.minime.utility;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.util.CommonServiceLocator;

public class ResourcesUtil {
	
	/**
	 * Captured once during static initialisation and never refreshed afterwards.
	 */
	public static AssetManager mAssetManager = ServiceLocator.getInstance().getAssetManager();
	
// リソースファイル（assets以下に存在するファイル）読込
	public static AssetFileDescriptor getResourceFromAsset( String fname ) {
		// Any failure to open, including a missing asset, is logged and yields null, so callers
		// must check the result.
		AssetFileDescriptor fd = null;
		try {
			fd = mAssetManager.openFd(fname);
		} catch (Exception e) {
			DebugManager.printError("read message fail :" , e);
		}
		return fd;
	}
	
// 文字列読み込み（DLファイルの方を先に検索し、ない場合はassetsから読み込み）
	/**
	 * True when resId, ico_npc_rect_00's id plus an npcid, names a bundled ico_npc_rect_ drawable.
	 * An id naming another resource, or none, is false: that NPC's thumbnail comes from storage.
	 */
	public static boolean isNpcRectIcon( Resources res, int resId ) {
		try {
			// getResourceName throws NotFoundException for an id with no resource, which maps to
			// false; any existing resource yields true only if its full name contains the
			// ico_npc_rect_ fragment.
			return res.getResourceName(resId).contains("ico_npc_rect_");
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	public static String getMessageFromFile( String fname ) {
		InputStream in = null;
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		
		// Both sources use this same relative path, so a downloaded file overrides the bundled
		// asset of the same name.
		String filepath = PC_ItemFolderPolicy.getMessgePathWithFileName(fname);
		
		FileInputStream fileIn = null;
		
		// The loop body runs exactly once; it exists only so that break can skip the asset
		// fallback once the downloaded file has opened.
		while( true )
		{
			try{
				File file = new File( FileUtil.getDownloadRscDir() + filepath );   // テキストファイル
				fileIn = new FileInputStream( file );
				reader = new BufferedReader(new InputStreamReader(fileIn));
			}catch( FileNotFoundException e ) {
				DebugManager.printError("can't load message from : " + filepath + "(so, instead read from asset)");
			}
			
			// reader is set only when the downloaded file opened, so this test is the switch
			// between the two sources.
			if( reader != null ) break;
			
			try{
				in = mAssetManager.open(filepath);
				// If the asset cannot be opened either, reader stays null, the read loop is
				// skipped and the method returns an empty string.
				reader = new BufferedReader(new InputStreamReader(in));
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		
		try{
			String srcline = null;
			// Lines are joined without separators, so a file holding "ab" and "cd" on two lines
			// yields "abcd".
			while( reader != null && (srcline = reader.readLine()) != null )
			{
				sb.append( srcline );
			}
		}catch( IOException e ) {
			DebugManager.printError("read message fail :" , e);
		}
		finally
		{
			// Each stream is closed separately with its errors ignored, so a failure closing one
			// does not stop the others from closing.
			if( in != null ) {
				try { in.close(); } catch (Exception e) {}
			}
			if( fileIn != null ) {
				try { fileIn.close(); } catch (Exception e) {}
			}
			if( reader != null ) {
				try { reader.close(); } catch (Exception e) {}
			}
		}
		
		// After a read error part way through, whatever lines were appended before it are still
		// returned.
		return sb.toString();
	}
	
// SharedPreferences
	public static SharedPreferences getCommonSharedPreferences()
	{
		return CommonServiceLocator.getInstance().getConfig();
	}
	
	public static void saveBoolPreference( String key, boolean val )
	{
		Editor editor = 
				CommonServiceLocator.getInstance().getConfig().edit();
		// The edit is committed synchronously in finally, so the value is written before this
		// returns unless commit itself throws, which is ignored.
		try
		{
			editor.putBoolean(key, val);
		}
		catch( Exception e ) {}
		finally
		{
			try { editor.commit(); } catch( Exception e ) {}
		}
	}
	
	public static boolean loadBoolPreference( String key )
	{
		// A key that was never stored reads as false.
		return loadBoolPreference(key, false);
	}
	
	public static boolean loadBoolPreference( String key, boolean defValue )
	{
		SharedPreferences pref =
				CommonServiceLocator.getInstance().getConfig();
		return pref.getBoolean(key, defValue);
	}
	
	public static void saveIntPreference( String key, int val )
	{
		Editor editor = 
				CommonServiceLocator.getInstance().getConfig().edit();
		try
		{
			editor.putInt(key, val);
		}
		catch( Exception e ) {}
		finally
		{
			try { editor.commit(); } catch( Exception e ) {}
		}
	}
	
	public static int loadIntPreference( String key )
	{
		// A key that was never stored reads as 0.
		return loadIntPreference(key, 0);
	}
	
	public static int loadIntPreference( String key, int defValue )
	{
		SharedPreferences pref =
				CommonServiceLocator.getInstance().getConfig();
		return pref.getInt(key, defValue);
	}
	
	public static void saveLongPreference( String key, Long val )
	{
		Editor editor = 
				CommonServiceLocator.getInstance().getConfig().edit();
		try
		{
			// A null val fails unboxing inside putLong; that exception is swallowed and the commit
			// then writes nothing.
			editor.putLong(key, val);
		}
		catch( Exception e ) {}
		finally
		{
			try { editor.commit(); } catch( Exception e ) {}
		}
	}
	
	public static long loadLongPreference( String key )
	{
		return loadLongPreference(key, 0);
	}
	
	public static long loadLongPreference( String key, long defValue )
	{
		SharedPreferences pref =
				CommonServiceLocator.getInstance().getConfig();
		return pref.getLong(key, defValue);
	}
	
	public static void saveStringPreference( String key, String val )
	{
		Editor editor = 
				CommonServiceLocator.getInstance().getConfig().edit();
		try
		{
			editor.putString(key, val);
		}
		catch( Exception e ) {}
		finally
		{
			try { editor.commit(); } catch( Exception e ) {}
		}
	}
	
	public static String loadStringPreference( String key )
	{
		// A missing key returns null; isContainPreference tells a missing key apart from a stored
		// value.
		return loadStringPreference(key, null);
	}
	
	public static String loadStringPreference( String key, String defValue )
	{
		SharedPreferences pref =
				CommonServiceLocator.getInstance().getConfig();
		return pref.getString(key, defValue);
	}
	
	public static boolean isContainPreference( String key )
	{
		SharedPreferences pref =
				CommonServiceLocator.getInstance().getConfig();
		return pref.contains(key);
	}
	
	public static void removePreference( String key )
	{
		Editor editor = 
				CommonServiceLocator.getInstance().getConfig().edit();
		try
		{
			editor.remove(key);
		}
		catch( Exception e ) {}
		finally
		{
			try { editor.commit(); } catch( Exception e ) {}
		}
	}
	
	public static void removePreferenceAll()
	{
		SharedPreferences pref =
				CommonServiceLocator.getInstance().getConfig();
		Editor editor = pref.edit();
		try
		{
			// Clears every key in the shared configuration, not only those written through this
			// class.
			editor.clear();
		}
		catch( Exception e ) {}
		finally
		{
			try { editor.commit(); } catch( Exception e ) {}
		}
	}
}
