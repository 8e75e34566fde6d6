package jp.elbeza.minime.common.util.s3;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.security.Aes128CryptUtil;
import jp.elbeza.minime.common.util.CheaderUtil;
import jp.elbeza.minime.common.util.HttpUtils;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

/**
 * Image and log uploads to the upload server (HttpUtils.postS3FileData / postS3FileLogData).
 * A multipart POST with one part "file"; the header "ca_cmd" carries
 * Base64(AES-128(CheaderUtil.AES_PUBLIC_KEY, JSON {"mid","targetPath","size","time"[, params]}))
 * (see Aes128CryptUtil). The server stores the file under targetPath and answers 200 with the
 * stored path; an empty answer is a failure.
 */
public class UploadUtil {

	public enum ColonyPhotoSuffix {
		NONE, _thumb, _profile, _body, _body_thumb
	}

	public enum CoodiPhotoSuffix {
		NONE, _thumb
	}

	/**
	 * COLONYPHOTO/&lt;dir&gt;/&lt;mid&gt;&lt;suffix&gt;.png
	 *
	 * @return the stored path, null on failure
	 */
	public static String sendColonyPhotoImage(String url, ColonyPhotoSuffix suffix, byte[] data) {
		int mid = PocketColonyDirector.getInstance().getMyMid();
		String targetPath = "COLONYPHOTO/" + makeDirPathWithMid(mid) + "/" + mid + suffixOf(suffix) + ".png";
		return upload(url, targetPath, data) ? targetPath : null;
	}

	/**
	 * COORDPHOTE/&lt;dir&gt;/&lt;mid&gt;/&lt;time&gt;&lt;suffix&gt;.png
	 *
	 * @return the file name that ProfileImgUtil.getCoordinationUrl takes, null on failure
	 */
	public static String sendCoodiFashionImage(String url, CoodiPhotoSuffix suffix, long time, byte[] data) {
		return sendCoordination(url, "COORDPHOTE/", suffix, time, data);
	}

	/**
	 * ROOMCOORDPHOTO/&lt;dir&gt;/&lt;mid&gt;/&lt;time&gt;&lt;suffix&gt;.png
	 */
	public static String sendCoodiRoomImage(String url, CoodiPhotoSuffix suffix, long time, byte[] data) {
		return sendCoordination(url, "ROOMCOORDPHOTO/", suffix, time, data);
	}

	/**
	 * COORDIEVENT/&lt;eventid&gt;/&lt;mid&gt;_&lt;time&gt;&lt;suffix&gt;.png
	 *
	 * @return the stored path, null on failure
	 */
	public static String sendCoordiEventImage(String url, int eventid, CoodiPhotoSuffix suffix, long time, byte[] data) {
		int mid = PocketColonyDirector.getInstance().getMyMid();
		String targetPath = "COORDIEVENT/" + eventid + "/" + mid + "_" + time + suffixOf(suffix) + ".png";
		return upload(url, targetPath, data) ? targetPath : null;
	}

	/**
	 * Folder of a mid: 250 mids each, as PC_ItemFolderPolicy groups item ids.
	 */
	public static String makeDirPathWithMid(int mid) {
		return String.valueOf(PC_ItemFolderPolicy.folderGroupWithNumber(mid));
	}

	public static String makeUploadImageAuthHeader(File file, int mid, String targetPath) {
		return makeHeader(null, file.length(), mid, targetPath);
	}

	public static String makeUploadImageAuthHeader(Map<String, Object> params, byte[] data, int mid, String targetPath) {
		return makeHeader(params, data.length, mid, targetPath);
	}

	public static String makeUploadLogHeader(byte[] data, int mid, String targetFileName) {
		return makeHeader(null, data.length, mid, targetFileName);
	}

	private static String sendCoordination(String url, String root, CoodiPhotoSuffix suffix, long time, byte[] data) {
		int mid = PocketColonyDirector.getInstance().getMyMid();
		String fileName = time + suffixOf(suffix) + ".png";
		return upload(url, root + makeDirPathWithMid(mid) + "/" + mid + "/" + fileName, data) ? fileName : null;
	}

	private static boolean upload(String url, String targetPath, byte[] data) {
		String result = HttpUtils.postS3FileData(url, targetPath, data);
		DebugManager.printLog("upload " + targetPath + " : " + result);
		return result != null && result.length() > 0;
	}

	private static String suffixOf(Enum<?> suffix) {
		return "NONE".equals(suffix.name()) ? "" : suffix.name();
	}

	private static String makeHeader(Map<String, Object> params, long size, int mid, String targetPath) {
		try {
			Map<String, Object> cmd = new HashMap<String, Object>();
			if (params != null) {
				cmd.putAll(params);
			}
			cmd.put("mid", mid);
			cmd.put("targetPath", targetPath);
			cmd.put("size", size);
			cmd.put("time", System.currentTimeMillis());
			return Aes128CryptUtil.encryptAes(CheaderUtil.AES_PUBLIC_KEY, JsonUtil.makeJson(cmd));
		} catch (Exception e) {
			DebugManager.printError("upload header", e);
			return null;
		}
	}
}
