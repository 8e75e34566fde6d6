/*
 * Keeps a list of CommonMessageM objects in one app-private file using Java object serialization,
 * behind a single shared instance. initStorage must be called first, because every other method
 * reads or writes through the stored Context. Reads drop messages older than seven days before
 * returning the list, and saving replaces the whole file. A separate check reports whether the app
 * already has any private files, and creates a marker file when it has none.
 */
package jp.elbeza.minime.common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import jp.elbeza.minime.service.common.CommonMessageM;

/**
 * ファイルへのI/Oを行うクラス  
 */
public class CommonMessageStorage
{
	@SuppressWarnings("static-access")
	private static CommonMessageStorage instance = new CommonMessageStorage();
	
	private Context context;
	
	private static final String FILE_NAME = "commonMsgStorage";
	
	/**
	 * ファイルをインストールしてから、アプリ内ファイルが作成されたかどうかを さらに確認するためにファイルを作成する
	 */
	private static final String CHECK_INSTALLED_FILE_NAME = "here";	
	
	/** ファイル作成時エラーメッセージ */
	private static final String ERR_FILE_NOT_CREATE_MESSAGE = "";
	
	/**
	 * Computed in int arithmetic and then widened: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which
	 * fits in an int.
	 */
	private static final long SEVEN_DAYS = 7 * 24 * 60 * 60 * 1000;
	
	public static CommonMessageStorage getInstance()
	{
		return instance;
	}

	/**
	 * Must run before any other method, since each of them dereferences context.
	 */
	public void initStorage(Context context)
	{
		this.context = context;
	}
	
	/**
	 * アプリ内ファイルが存在するか確認する。
	 * @return true/false
	 */
	public boolean isExistCommonMessageStorage()
	{
		// ファイルが無ければ作成する
		boolean rt = true;
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try
		{
			// Any file in the app's private directory counts, not only the marker. On the first
			// call with an empty directory the method returns false and writes the marker, so
			// later calls return true.
			String[] filenames = context.fileList();
			if (filenames.length > 0)
			{
				rt = true;
			}
			else
			{
				rt = false;
				fileOutputStream = context.openFileOutput(CHECK_INSTALLED_FILE_NAME, Context.MODE_PRIVATE);
				objectOutputStream = new ObjectOutputStream(fileOutputStream);
				objectOutputStream.writeObject("installed");
			}
		}
		catch (Exception e)
		{}
		finally
		{
			try
			{
				if (fileOutputStream != null)
					fileOutputStream.close();
								
				if (objectOutputStream != null)
					objectOutputStream.close();
			}
			catch (Exception e)
			{}			
		}
		return rt;
	}
	
	/**
	 * 共通メッセージファイルを削除する。
	 */
	public void deleteCommonMessageStorage()
	{
		context.deleteFile(FILE_NAME);
	}

	/**
	 * 共通メッセージリストを保存する。
	 * 
	 * @param CommonMessageList
	 * @throws Exception
	 */
	public void saveCommonMessageList(ArrayList<CommonMessageM> CommonMessageList) throws Exception
	{
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try
		{
			// MODE_PRIVATE overwrites any earlier file, so the saved list replaces the previous
			// one rather than adding to it.
			fileOutputStream = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(CommonMessageList);
		}
		catch (IOException e)
		{
			// Only IOException is wrapped here, and the stream closing below still runs.
			throw new Exception(e);
		}
		finally
		{
			try
			{
				if (objectOutputStream != null)
					objectOutputStream.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 共通メッセージリストを取得する。7日以上前のメッセージは除外する。
	 * 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<CommonMessageM> getCommonMessageList() throws Exception
	{
		FileInputStream fileInputStream = null;
		ObjectInputStream objectStream = null;
		try
		{
			fileInputStream = context.openFileInput(FILE_NAME);
			if (fileInputStream == null)
				return null;
			
			objectStream = new ObjectInputStream(fileInputStream);
			// A ClassNotFoundException from readObject is not caught here and passes out unwrapped
			// through the throws clause.
			ArrayList<CommonMessageM> CommonMessageList = (ArrayList<CommonMessageM>) objectStream.readObject();
			
			if(CommonMessageList != null)
			{
				long now = System.currentTimeMillis();
				for(int i=0; i<CommonMessageList.size(); i++)
				{
					CommonMessageM msg = CommonMessageList.get(i);
					// Only an age strictly above seven days is dropped. For example, with now -
					// regtime = 604,800,001 the message is removed, while 604,800,000 keeps it.
					if(now - msg.regtime > SEVEN_DAYS)
					{
						CommonMessageList.remove(i);
						// Stepping back after a removal keeps the element that shifted into index
						// i from being skipped.
						i--;
					}
				}
			}
			
			return CommonMessageList;
		}
		catch (IOException e)
		{
			throw new Exception(e);
		}
		finally
		{
			try
			{
				if (fileInputStream != null)
					fileInputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if (objectStream != null)
					objectStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}	
}
