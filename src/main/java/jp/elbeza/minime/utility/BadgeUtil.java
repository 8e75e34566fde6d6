/*
 * Keeps the app's badge state (per-category new-item flags and counters) as a serialized BadgeM in
 * a private file. A lazily created singleton holds the Context given to initStorage, which must
 * run before any file access. setBadgeInfo hands fresh server data to checkBadgeInfo, which loads
 * the stored copy, writes a zero-version placeholder if none exists, raises flags for categories
 * whose version grew, clears flags the shop info marks "N", copies non-default message values, and
 * writes the merged copy back. getBadgeInfo reloads the file into the cached field and returns it.
 */
package jp.elbeza.minime.utility;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.common.BadgeM.VersionList;

public class BadgeUtil {
	
	private static BadgeUtil instance = null;
	
	public static BadgeUtil getInstance() {
		if(instance == null) instance = new BadgeUtil();
		return instance;
	}
	
	private Context context;
	private static final String FILE_NAME = "badgeInfoStorage";
	/**
	 * Last loaded stored state; checkBadgeInfo and the on/off helpers edit it in place before it
	 * is written back.
	 */
	private BadgeM saveBadgeInfo;
	
	public void setBadgeInfo(BadgeM badgeInfo) {
		
		try {
			// The JSON is built only for logging; storing happens in checkBadgeInfo.
			String json =JsonUtil.makeJson(badgeInfo);
			DebugManager.printLog("====BADGE save =====", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkBadgeInfo(badgeInfo);
	}

	public BadgeM getBadgeInfo() {

		try {
			 // If reading fails, the exception is printed and the previously cached value,
			 // possibly null, is returned.
			 saveBadgeInfo = getSavedBadgeInfoList();
			String json =JsonUtil.makeJson(saveBadgeInfo);
			DebugManager.printLog("====BADGE get=====", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saveBadgeInfo;
	}
	
	public void initStorage(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * Scans the app's private file names for FILE_NAME; any exception leaves the result false.
	 */
	public boolean isExistBadgeInfoStorage() {       
	    boolean rt = false;
	    FileOutputStream fos = null;
	    int written_size = 0;
	    ObjectOutputStream os = null;
	    int obj_write = 0;
	    
	    try {
	        // 체크할 스토리지가 이미 존재할 경우
	    	String[] fileList = context.fileList();
	    	if(fileList.length > 0) {
	    		for(int i=0; i<fileList.length; i++) {
	    		if(fileList[i].equals(FILE_NAME)) rt = true;
	    		}
	    		
	    	} else {
	    		rt = false;
	    	}
	    } catch(Exception ex) {
	    } finally {
	        try {
	        	if(written_size != 0)
	        		fos.close();
	            if(obj_write != 0)
					os.close();
	        } catch(Exception ex) {}
	    }
	    return rt;
	}
	
    public void deleteBadgeInfoStorage() {
        context.deleteFile(FILE_NAME);
    }
	
	private void saveBadgeInfoList(BadgeM badge) throws Exception {

		FileOutputStream fos = null;

		ObjectOutputStream os = null;

		try {

			// openFileOutput 함수를 사용할때 두번째 인자값이 MODE_WORLD_READABLE 로 설정
			// 되어 있다면 다른 응용프로그램에서도 읽기가 가능하다.
			fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);

			os = new ObjectOutputStream(fos);

			// writeObject needs BadgeM to be Serializable; otherwise it throws an IOException,
			// which is wrapped below.
			os.writeObject(badge);

		} catch (IOException e) {

			// Wraps I/O failures in a plain Exception, so callers catch a single type.
			throw new Exception(e);

		} finally {

			try {

				fos.close();

				os.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	public void saveBadgeInfo(BadgeM badge) {
		try {
			saveBadgeInfoList(badge);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public BadgeM getSavedBadgeInfoList() throws Exception {
		FileInputStream fis = null;

		ObjectInputStream ois = null;

		BadgeM badge;

		try {

			fis = context.openFileInput(FILE_NAME);

			ois = new ObjectInputStream(fis);

			// ClassNotFoundException is not caught here and leaves through the throws clause
			// unchanged.
			badge =  (BadgeM) ois.readObject();

		} catch (IOException e) {

			// A missing file, for example before the first save, surfaces here as a wrapped
			// FileNotFoundException.
			throw new Exception(e);

		} finally {

			try {

				fis.close();

				ois.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return badge;
	}

	public void checkBadgeInfo(BadgeM badge) {
		try {
			// If the file is missing or unreadable, saveBadgeInfo keeps whatever the last load
			// left in it.
			saveBadgeInfo = getSavedBadgeInfoList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Merging runs only when BadgeM.equals reports the new data as different from the
			// stored copy.
			if (!badge.equals(saveBadgeInfo)) {
				// With no stored file, a placeholder with every tracked id at version 0 is written
				// and reloaded, so any server version above 0 turns its flag on.
				if(saveBadgeInfo == null) {
					makeDummyBadge();
					saveBadgeInfo = getSavedBadgeInfoList();
				}

				// version check
				for (final VersionList newId : badge.versionList) {
					for (final VersionList saveId : saveBadgeInfo.versionList) {
						if (newId.version_id.equals(saveId.version_id)) {
							if (newId.version > saveId.version) {
								saveId.version = newId.version;
								shopBadgeInfoOn(saveId.version_id);
							}
						}
					}
				}

				// Clearing runs after raising, so an id raised above and also marked "N" here ends
				// up false.
				for (final VersionList shopInfo : badge.shopinfo) {
					if (shopInfo.useyn.equals("N")) {
						shopBadgeInfoOff(shopInfo.version_id);
					}
				}
				
				changeBbsBadgeInfo(badge);
				// Writes the merged stored copy, not the incoming badge, so only the fields
				// changed above reach the file.
				saveBadgeInfoList(saveBadgeInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a version id to its flag, and unknown ids do nothing; S_GTICKET also updates the live
	 * startUpAuth when it exists.
	 */
	private void shopBadgeInfoOn(String info) {
		if (info.equals("S_FASHION")) {
			saveBadgeInfo.fashionFlag = true;
		} else if (info.equals("S_COLONY")) {
			saveBadgeInfo.colonyFlag = true;
		} else if (info.equals("S_PLANT")) {
			saveBadgeInfo.plantFlag = true;
		} else if (info.equals("S_DAILY")) {
			saveBadgeInfo.dailyFlag = true;
		}else if (info.equals("S_INTERIOR")) {
			saveBadgeInfo.interiorFlag = true;
		} else if (info.equals("S_GACHA")) {
			saveBadgeInfo.gachaFlag = true;
		} else if (info.equals("S_COMP")) {
			saveBadgeInfo.compFlag = true;
		} else if (info.equals("S_LUCKY")) {
			saveBadgeInfo.luckyFlag = true;
		} else if (info.equals("NOTICE")) {
			saveBadgeInfo.noticeFlag = true;
		} else if (info.equals("FAQ")) {
			saveBadgeInfo.faqFlag = true;
		} else if (info.equals("S_GTICKET")) {
			saveBadgeInfo.gticketFlag = true;
			if(PocketColonyDirector.getInstance().startUpAuth != null) {
				PocketColonyDirector.getInstance().startUpAuth.gticket = true;
			}
		}
	}

	/**
	 * Unlike the "on" mapping, this handles S_FBGACHA and has no case for NOTICE or FAQ, so those
	 * two flags are never cleared here.
	 */
	private void shopBadgeInfoOff(String info) {
		if (info.equals("S_FASHION")) {
			saveBadgeInfo.fashionFlag = false;
		} else if (info.equals("S_COLONY")) {
			saveBadgeInfo.colonyFlag = false;
		} else if (info.equals("S_PLANT")) {
			saveBadgeInfo.plantFlag = false;
		} else if (info.equals("S_DAILY")) {
			saveBadgeInfo.dailyFlag = false;
		}else if (info.equals("S_INTERIOR")) {
			saveBadgeInfo.interiorFlag = false;
		} else if (info.equals("S_GACHA")) {
			saveBadgeInfo.gachaFlag = false;
		} else if (info.equals("S_COMP")) {
			saveBadgeInfo.compFlag = false;
		} else if (info.equals("S_LUCKY")) {
			saveBadgeInfo.luckyFlag = false;
		} else if (info.equals("S_FBGACHA")) {
			saveBadgeInfo.fbgacha = false;
		} else if (info.equals("S_GTICKET")) {
			saveBadgeInfo.gticketFlag = false;
			if(PocketColonyDirector.getInstance().startUpAuth != null) {
				PocketColonyDirector.getInstance().startUpAuth.gticket = false;
			}
		}
	}
	
	/**
	 * Copies only non-default values: a server count of 0 or a false flag never clears the stored
	 * value here.
	 */
	private void changeBbsBadgeInfo(BadgeM badge){
		if (badge.frReqCnt != 0){
			saveBadgeInfo.frReqCnt = badge.frReqCnt;
		}
		
		if (badge.recvDonaFlag != false){
			saveBadgeInfo.recvDonaFlag = badge.recvDonaFlag;
		}
		
		if (badge.mybbsFlag != false){
			saveBadgeInfo.mybbsFlag = badge.mybbsFlag;
		}
		
		if (badge.mynewsFlag != false){
			saveBadgeInfo.mynewsFlag = badge.mynewsFlag;
		}
		
		if (badge.minimailFlag != false){
			saveBadgeInfo.minimailFlag = badge.minimailFlag;
		}
		
		if (badge.postboxFlag != false){
			saveBadgeInfo.postboxFlag = badge.postboxFlag;
		}
		
		if (badge.questFlag != false){
			saveBadgeInfo.questFlag = badge.questFlag;
		}
	}

	/**
	 * The ids match those shopBadgeInfoOn handles; all other BadgeM fields keep their defaults.
	 */
	public void makeDummyBadge() {
		BadgeM badge = new BadgeM();
		final ArrayList<VersionList> versionList = new ArrayList<VersionList>();
		String[] versionId = {"S_FASHION","S_COLONY","S_PLANT","S_DAILY","S_INTERIOR","S_GACHA","S_COMP","S_LUCKY","NOTICE","FAQ","S_GTICKET"};
		
		for (int i = 0; i < versionId.length; i++) {
			final VersionList versions = new VersionList();
			versions.version_id = versionId[i];
			versions.version = 0;
			versionList.add(versions);
		}
		
		badge.versionList = versionList;
		try {
			// Goes through the singleton and overwrites the stored file with the placeholder.
			getInstance().saveBadgeInfoList(badge);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
