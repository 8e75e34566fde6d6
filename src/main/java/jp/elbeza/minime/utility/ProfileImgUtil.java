/*
 * Builds image URLs by appending path segments to the server image base path returned by
 * PocketColonyDirector. The directory part for member images comes from
 * UploadUtil.makeDirPathWithMid. The Facebook helper builds a Graph API picture URL instead.
 */
package jp.elbeza.minime.utility;

import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.util.s3.UploadUtil;

public class ProfileImgUtil {

	public static String getUrl(int mid) {
		return getUrl(mid, null);
	}

	/**
	 * For mid 42 and type "body" the result is base/upload/COLONYPHOTO/<dir>/42_body.png. A null
	 * or unrecognised type gives 42.png.
	 */
	public static String getUrl(int mid, String type) {
		String imgurl = PocketColonyDirector.getInstance().getServerImgPath();
		imgurl += "/upload/COLONYPHOTO/";
		imgurl += UploadUtil.makeDirPathWithMid(mid);
		imgurl += "/" + mid;
		if("profile".equals(type)) {
			imgurl +=  "_profile";
		} else if("body".equals(type)) {
			imgurl +=  "_body";
		} else if("body_thumb".equals(type)) {
			imgurl +=  "_body_thumb";
		}
		imgurl +=  ".png";
		return imgurl;
	}

	public static String getContestEntryUrl(String photourl) {
		String imgurl = PocketColonyDirector.getInstance().getServerImgPath();
		// Here "photo/" is appended directly to the base path, and then the given photo path
		// follows.
		imgurl += "photo/";
		imgurl += photourl;
		return imgurl;
	}

	public static String getCoordinationUrl(int mid, String photourl)
	{
		return getCoordinationUrl(mid, photourl, false);
	}

	/**
	 * isRoom chooses the ROOMCOORDPHOTO folder. The other folder is named COORDPHOTE, exactly as
	 * written.
	 */
	public static String getCoordinationUrl(int mid, String photourl, boolean isRoom)
	{
		String imgurl = PocketColonyDirector.getInstance().getServerImgPath();
		if (isRoom)
			imgurl += "/upload/ROOMCOORDPHOTO/";
		else
			imgurl += "/upload/COORDPHOTE/";
		imgurl += UploadUtil.makeDirPathWithMid(mid);
		imgurl += "/" + mid;
		imgurl += "/" + photourl;
		return imgurl;
	}

	public static String getProfilePicFBUrl(String fbid, String type) {
		// fbid and type are concatenated into the URL without any encoding.
		return "https://graph.facebook.com/" + fbid + "/picture?type=" + type;
	}
}
