/*
 * Plays background music and sound effects through one shared instance; callers obtain it with
 * getInstance and must call initialize with a Context before playing anything. Music runs on a
 * single looping MediaPlayer, and a track change goes through stopBgmHandler, which steps the
 * volume down in 100 ms ticks, swaps the track, then steps it back up to the saved level. The
 * current track, either a boxed int id or an asset URI string, lives in mCurrentBgm, and the push
 * methods save the previous one on mBgmStack so popBgm can restore it. Short effects are preloaded
 * into a SoundPool, and volume levels 0 to 10 are kept in preferences through SoundOption.
 */
package jp.elbeza.minime.utility;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;

public class SoundEffectManager {
	public static final int SFX_ID_BUTTON_CLICK			= 0;
	public static final int SFX_ID_WALK					= 1;
	public static final int SFX_ID_OPEN_DOOR			= 2;
	public static final int SFX_ID_CLOSE_DOOR			= 3;
	public static final int SFX_ID_TURN_GACHA			= 4;
	public static final int SFX_ID_COOK_COMPLETE		= 5;
	public static final int SFX_ID_SEED					= 6;
	public static final int SFX_ID_GROW_POWER			= 7;
	public static final int SFX_ID_RECIPE_GET			= 8;
	public static final int SFX_ID_GACHA_COMPLETE		= 9;
	public static final int SFX_ID_TOUCH				= 10;
	public static final int SFX_ID_QUEST_START			= 11;
	public static final int SFX_ID_QUEST_CLEAR			= 12;
	public static final int SFX_ID_SHOW_RECOVERY		= 13;
	public static final int SFX_ID_MEDAL_1				= 14;
	public static final int SFX_ID_MEDAL_2				= 15;
	public static final int SFX_ID_VISITOR_RING			= 16;
	public static final int SFX_ID_PC					= 17;
	public static final int SFX_ID_STOMACH_CHARGE		= 18;
	public static final int SFX_ID_CONTEST_RESULT_1		= 19;
	public static final int SFX_ID_CONTEST_RESULT_23	= 20;
	public static final int SFX_ID_CONTEST_RESULT_ROLL	= 21;
	public static final int SFX_ID_CONTEST_SUTEKI		= 22;
	public static final int SFX_ID_CONTEST_TADA			= 23;
	public static final int SFX_ID_CONTEST_SUTEKI_2		= 24;
	public static final int SFX_ID_CONTEST_SUTEKI_3		= 25;
	public static final int SFX_ID_LOGINBONUS_SCRATCH	= 26;
	public static final int SFX_ID_LOGINBONUS_COMPLETE	= 27;
	public static final int SFX_ID_LOGINBONUS_GET		= 28;
	public static final int SFX_ID_COMPOSE_FULL			= 29;
	public static final int SFX_ID_COMPOSE_GET			= 30;
	public static final int SFX_ID_COMPOSE_ANIM			= 31;
	
	public static final int BGM_ID_OTHER_PLANET		= 0;
	public static final int BGM_ID_MY_PLANET		= 1;
	public static final int BGM_ID_OTHER_ROOM		= 2;
	public static final int BGM_ID_SHOP				= 3;
	public static final int BGM_ID_GACHA			= 4;
	public static final int BGM_ID_COOKING			= 5;
	public static final int BGM_ID_EATING			= 6;
	public static final int BGM_ID_MY_ROOM			= 7;
	public static final int BGM_ID_TOILET			= 8;
	public static final int BGM_ID_SHOWER			= 9;
	public static final int BGM_ID_AVATAR_CONTEST	= 10;
	public static final int BGM_ID_AVATAR_CONTEST_RESULT = 11;
	public static final int BGM_ID_COMPOSE			= 12;
	public static final int BGM_ID_NOSOUND			= 13;
	
	private static final String PREF_KEY_BGM_VOLUME = "bgm_volume";
	private static final String PREF_KEY_SFX_VOLUME = "sfx_volume";
	
	private static volatile SoundEffectManager	instance	= null;
	
	public static SoundEffectManager getInstance() {
		synchronized(SoundEffectManager.class) {
			if (instance == null) {
				instance = new SoundEffectManager();
			}
		}
		
		return instance;
	}
	
	/**
	 * Indexed by the BGM_ID_ constants, so the order of entries must match those values, e.g.
	 * BGM_ID_COOKING (5) selects m_cooking_001.
	 */
	private int[] mMusicIds = new int[] {
		R.raw.m_002,
		R.raw.m_003,
		R.raw.m_004,
		R.raw.m_005,
		R.raw.m_006,
		R.raw.m_cooking_001,
		R.raw.m_eating,
		R.raw.m_room_3,
		R.raw.m_toillet_001,
		R.raw.m_bath,
		R.raw.m_contest_entry,
		R.raw.m_contest_result,
		R.raw.m_compose,
		R.raw.nosound,
	};
	
	/**
	 * Indexed by the SFX_ID_ constants in order; ids at or beyond this array's length are ignored
	 * by playSoundEffects and stopSoundEffects.
	 */
	private int[] mSoundResIds = new int[] {
		R.raw.e_002,
		R.raw.e_003,
		R.raw.e_004,
		R.raw.e_005,
		R.raw.e_007,
		R.raw.e_012,
		R.raw.e_016,
		R.raw.e_017,
		R.raw.e_018,
		R.raw.e_019,
		R.raw.e_022,
		R.raw.e_025,
		R.raw.e_038,
		R.raw.e_040,
		R.raw.e_042,
		R.raw.e_043,
		R.raw.e_044,
		R.raw.e_057,
		R.raw.effect_push,
		R.raw.e_033,
		R.raw.e_031,
		R.raw.e_023,
		R.raw.e_compose_docompose,
	};

	private static final boolean GRADUAL = true;
	
	private static final int	BGMS_NONE = 0x00;
	/**
	 * Message kinds for stopBgmHandler, whose arg1 carries the current volume step (0 to 10), arg2
	 * the music id and obj an optional asset URI.
	 */
	private static final int	BGMS_STOP_AND_CONTINUE = 0x02;
	private static final int	BGMS_START_GRADUALY	= 0x03;
	
	private MediaPlayer	bgmPlayer = null;
	private SoundPool	mSoundEffects;
	/**
	 * Sample ids from SoundPool.load, built by initialize; resource sounds come first, then asset
	 * sounds, and a slot for a skipped missing asset stays 0.
	 */
	private int[]		mSoundIds;
	/**
	 * Last stream id played per effect id, kept so stopSoundEffects can stop that stream.
	 */
	private int[]		mStreamIds;
	/**
	 * Sample ids of URI-based effects, filled on first request so later requests play without
	 * reloading.
	 */
	private HashMap<String, Integer> mAddedSoundEffects = new HashMap<String, Integer>();
	private Context		context;
	
	private SoundOption	mOption;
	private Stack<Object> mBgmStack = new Stack<Object>();
	private Object mCurrentBgm = null;
		
	/**
	 * Kind of the last fade message handled, so a new fade-in can drop pending messages of that
	 * kind with removeMessages.
	 */
	private int	status;
	
	/**
	 * Created without a Looper argument, so it runs on the Looper of the thread that first calls
	 * getInstance.
	 */
	private Handler stopBgmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(bgmPlayer != null) {
				try {
					status = msg.what;
					
					// Maps the step to MediaPlayer gain, e.g. step 7 gives 0.7.
					float volume = ((float)msg.arg1 / 10.0f);
					
					if (mOption.getBgmVolume() == 0) {
						volume = 0;
					}
					
					bgmPlayer.setVolume(volume, volume);
					
					// fade out step by step, then switch track and fade in
					if(msg.what == BGMS_STOP_AND_CONTINUE)
					{
						// With a saved volume of 10 the fade-out handles steps 10 down to 0, about
						// 1.1 seconds, before the old player is released here.
						if(msg.arg1 == 0)
						{
							bgmPlayer.stop();
							bgmPlayer.release();
							bgmPlayer = null;
							// A null obj means the next track is an id from mMusicIds in arg2;
							// otherwise obj holds an asset URI.
							if(msg.obj == null)
							{
								bgmPlayer = MediaPlayer.create(context, mMusicIds[msg.arg2]);
								bgmPlayer.setLooping(true);
								bgmPlayer.start();
								// The new track starts silent so the fade-in from step 1 is heard.
								bgmPlayer.setVolume(0, 0);
							} else {
								String soundURI = msg.obj.toString();
								loadAndPlayBgm(soundURI);
								bgmPlayer.setVolume(0, 0);
							}
		
							Message nmsg = stopBgmHandler.obtainMessage(BGMS_START_GRADUALY, 1, msg.arg2, msg.obj);
							stopBgmHandler.sendMessageDelayed(nmsg, 100);
						}
						else
						{
							Message nmsg = stopBgmHandler.obtainMessage(msg.what, msg.arg1-1, msg.arg2, msg.obj);
							stopBgmHandler.sendMessageDelayed(nmsg, 100);
						}
					}
					else if (msg.what == BGMS_START_GRADUALY && msg.arg1 < mOption.getBgmVolume())
					{
						Message nmsg = stopBgmHandler.obtainMessage(msg.what, msg.arg1+1, msg.arg2, msg.obj);
						stopBgmHandler.sendMessageDelayed(nmsg, 100);
					}
					else
					{
						status = BGMS_NONE;
					}
				} catch (Exception ignore) {
					
				}
			}
		}
	};

	/**
	 * pauseBgm posts to this handler with a one-second delay, and resumeBgm removes that message,
	 * so a resume within the second cancels the pause.
	 */
	private Handler pauseBgmHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if (bgmPlayer != null)
				bgmPlayer.pause();
		}
	};
	
	public void initialize(Context context) {
		initialize(context, null);
	}
	
	public void initialize(Context context, List<String> assetPath) {
		this.context = context;
		
		// At most 3 effects play at once; beyond that SoundPool drops a stream.
		mSoundEffects = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		
		int assetListCnt = assetPath != null ? assetPath.size() : 0;
		
		int iIndex = 0;
		
		// Both arrays are sized for every resource and asset sound even if some assets are not
		// found.
		mSoundIds = new int[mSoundResIds.length + assetListCnt];
		mStreamIds = new int[mSoundResIds.length + assetListCnt];
		for (int i = 0; i < mSoundResIds.length; i++) {
			mSoundIds[iIndex++] = mSoundEffects.load(this.context, mSoundResIds[i], 1);
		}
		
		if (assetPath != null) {
			for (String path : assetPath) {
				AssetFileDescriptor afd = ResourcesUtil.getResourceFromAsset(path);
				if (afd == null) {
					DebugManager.printError(">>> Sound not found. :", path);
					continue;
				}
				DebugManager.printLog(">>> Sound Asset :", afd.toString());
				mSoundIds[iIndex++] = mSoundEffects.load(afd, 1);
			}
		}
		
		// Reloads the saved volumes, replacing any SoundOption set earlier.
		loadOption();
	}

	public SoundOption getSoundOption() {
		return mOption;
	}
	
	public boolean playBgm(int id) {
		// Starts a change when nothing is playing, a URI track is playing, or a different id is
		// playing; asking for the id already playing returns false and does nothing.
		if (mCurrentBgm == null || (mCurrentBgm instanceof String || !mCurrentBgm.equals(id)) == true) {
			DebugManager.printLog("playBgm");
			mCurrentBgm = id;
			
			try {
				if(bgmPlayer != null) {
					// When a track is already playing, the fade-out starts from the saved volume
					// level and the handler loads track id once it reaches 0.
					Message nmsg = stopBgmHandler.obtainMessage(BGMS_STOP_AND_CONTINUE, mOption.getBgmVolume(), id);
					stopBgmHandler.sendMessageDelayed(nmsg, 100);
				} else {
					// With no player yet, the track starts at once at zero volume and fades in
					// from step 1.
					bgmPlayer = MediaPlayer.create(context, mMusicIds[id]);
					bgmPlayer.setLooping(true);
					bgmPlayer.start();
					bgmPlayer.setVolume(0, 0);
					stopBgmHandler.removeMessages(status);
					Message nmsg = stopBgmHandler.obtainMessage(BGMS_START_GRADUALY, 1, id);
					stopBgmHandler.sendMessageDelayed(nmsg, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		
		return false;
	}
	
	public void pushBgm(int id) {
		DebugManager.printLog("pushBgm");
		Object old = mCurrentBgm;
		// The previous track is saved only if a switch really started and something was playing,
		// so pushing the current id adds nothing to the stack.
		if (playBgm(id) == true && old != null) {
			mBgmStack.push(old);
		}
	}
	
	/**
	 * Builds a new player from the asset the URI maps to; on any failure the player is released
	 * and bgmPlayer left null, which callers check.
	 */
	private void loadAndPlayBgm(String soundURI) {
		try {
			String assetPath = PC_ItemFolderPolicy.resourcePathWithURI(soundURI);
			Log.d("SoundDebug", "SoundEffectManager::playBgm : " + assetPath);
			AssetFileDescriptor afd = ResourcesUtil.getResourceFromAsset(assetPath);
			
			bgmPlayer = new MediaPlayer();
			try {
				bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				// The descriptor is closed in finally whether or not setDataSource succeeds.
				afd.close();
			}
			bgmPlayer.prepare();
			bgmPlayer.setLooping(true);
			bgmPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (bgmPlayer != null) {
				bgmPlayer.release();
				bgmPlayer = null;
			}
		}
	}
	
	public boolean playBgm(String soundURI) {
		// Starts a change unless the same URI is already current; an int track counts as
		// different.
		if (mCurrentBgm == null || !(mCurrentBgm instanceof String) || mCurrentBgm.toString().equals(soundURI) == false) {
			DebugManager.printLog("playBgm");
			mCurrentBgm = soundURI;
			
			if (bgmPlayer != null) {
				// The URI travels in obj, which sends the handler down its asset branch; arg2 is
				// unused there.
				Message nmsg = stopBgmHandler.obtainMessage(BGMS_STOP_AND_CONTINUE, mOption.getBgmVolume(), 0, soundURI);
				stopBgmHandler.sendMessageDelayed(nmsg, 100);
			} else {
				loadAndPlayBgm(soundURI);
				// loadAndPlayBgm may leave bgmPlayer null on failure, hence the check before
				// muting.
				if (bgmPlayer != null) {
					bgmPlayer.setVolume(0, 0);
				}
				stopBgmHandler.removeMessages(status);
				Message nmsg = stopBgmHandler.obtainMessage(BGMS_START_GRADUALY, 1, 0, soundURI);
				stopBgmHandler.sendMessageDelayed(nmsg, 100);
			}
			return true;
		}
		
		return false;
	}
	
	public void pushAndPlayBgm(String soundURI) {
		DebugManager.printLog("pushAndPlayBgm");
		Object old = mCurrentBgm;
		if (playBgm(soundURI) == true && old != null) {
			mBgmStack.push(old);
		}
	}
	
	public void popBgm() {
		Log.d("SoundDebug", "SoundEffectManager::popBgm");
		if (mBgmStack.size() > 0) {
			Object oldBgm = mBgmStack.pop();
			
			if (oldBgm instanceof String) {
				playBgm(oldBgm.toString());
			} else {
				// Int tracks were stored boxed, so toString and parseInt recover the id.
				playBgm(Integer.parseInt(oldBgm.toString()));
			}
		}
	}

	public void stopBgm()
	{
		// Clearing the current track lets a later playBgm with the same id or URI start again; the
		// stack is left as is.
		mCurrentBgm = null;
		if(bgmPlayer != null)
		{
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}

	public void pauseBgm()
	{
		pauseBgmHandler.sendEmptyMessageDelayed(1, 1000);
	}

	public void resumeBgm()
	{
		pauseBgmHandler.removeMessages(1);

		if(bgmPlayer != null)
			bgmPlayer.start();
	}

	/**
	 * playCount is SoundPool's loop count: 0 plays once, -1 loops until stopped.
	 */
	public void playSoundEffects(final int id, final int playCount) {
		// Loads saved volumes on demand so a call before initialize's option load still has a
		// volume.
		if (mOption == null)
			loadOption();
		
		// A zero effect level skips playback entirely rather than playing silently.
		if (mOption.getSfxVolume() == 0) {
			return;
		}
		
		if (id < 0 || id >= mSoundResIds.length) {
			return;
		}
		
		mStreamIds[id] = mSoundEffects.play(mSoundIds[id], mOption.getSfxVolume(), mOption.getSfxVolume(), 1, playCount, 1.0f);
	}
	
	/**
	 * Plays once at the effect volume; any exception, such as a null option, is swallowed.
	 */
	public void playSoundEffects(int id) {
		try {
			if (mOption.getSfxVolume() == 0) {
				return;
			}
		
			if (id < 0 || id >= mSoundResIds.length) {
				return;
			}
		
			mStreamIds[id] = mSoundEffects.play(mSoundIds[id], mOption.getSfxVolume(), mOption.getSfxVolume(), 1, 0, 1.0f);
		} catch (Exception e) {
			return;
		}
	}
	
	
	public void playSoundEffects(String soundURI, int cnt) {
		try {
			if (mAddedSoundEffects.containsKey(soundURI) == true) {
				int id = mAddedSoundEffects.get(soundURI).intValue();
				mSoundEffects.play(id, mOption.getSfxVolume(), mOption.getSfxVolume(), 1, cnt, 1.0f);
			} else {
				// 클라이언트 파일 Load
				String assetPath = PC_ItemFolderPolicy.resourcePathWithURI(soundURI);
				AssetFileDescriptor afd = ResourcesUtil.getResourceFromAsset(assetPath);
				
				// The first request for a URI loads it asynchronously and plays it from this
				// listener once loading finishes; loadStatus 0 means success.
				mSoundEffects.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int loadStatus) {
						if (loadStatus == 0) {
							soundPool.play(sampleId, mOption.getSfxVolume(), mOption.getSfxVolume(), 1, cnt, 1.0f);
						}
					}
				});
				int soundID = mSoundEffects.load(afd, 1);
				
				// The sample id is cached before loading completes, so a repeat request during
				// loading calls play on the not yet ready sample.
				mAddedSoundEffects.put(soundURI, soundID);
				afd.close();
			}
		} catch (Exception e) {
			
		}
	}
	
	public void stopSoundEffects(int id) {
		if (mOption == null)
			loadOption();
		
		// Mirrors playSoundEffects: with volume 0 nothing was started, so there is nothing to
		// stop.
		if (mOption.getSfxVolume() == 0)
			return;
		
		if (id < 0 || id >= mSoundResIds.length)
			return;
		
		mSoundEffects.stop(mStreamIds[id]);
	}
	
	
	/**
	 * Clamps to 0 to 10, e.g. 15 becomes 10 and -2 becomes 0, and applies it to the playing track
	 * at once; saveOption must be called to keep it.
	 */
	public void changeMusicVolume(int volumeLevel) {
		// 0 ~ 10
		int level = volumeLevel;
		if (volumeLevel > 10) {
			level = 10;
		} else if (volumeLevel < 0) {
			level = 0;
		}
		
		mOption.bgm_volume = level;
		
		if (bgmPlayer != null) {
			float ll = (float)level/10.f;
			bgmPlayer.setVolume(ll, ll);
		}
	}

	/**
	 * Affects only effects started after this call; streams already playing keep their volume.
	 */
	public void changeSfxVolume(int volumeLevel) {
		// 0 ~ MAX_VOLUME_LEVEL
		int level = volumeLevel;
		if (volumeLevel > SoundOption.MAX_VOLUME_LEVEL) {
			level = SoundOption.MAX_VOLUME_LEVEL;
		} else if (volumeLevel < 0) {
			level = 0;
		}

		mOption.sfx_volume = level;
	}
	
	public void loadOption() {
		mOption = new SoundOption();
		// Both levels default to 10, the maximum, when nothing has been saved.
		mOption.bgm_volume = ResourcesUtil.loadIntPreference(PREF_KEY_BGM_VOLUME, 10);
		mOption.sfx_volume = ResourcesUtil.loadIntPreference(PREF_KEY_SFX_VOLUME, 10);
	}

	public void saveOption() {
		ResourcesUtil.saveIntPreference(PREF_KEY_BGM_VOLUME, mOption.bgm_volume);
		ResourcesUtil.saveIntPreference(PREF_KEY_SFX_VOLUME, mOption.sfx_volume);
	}
	
	/**
	 * 배경음악 및 효과음 볼륨
	 */
	public static class SoundOption {
		public int bgm_volume;
		public int sfx_volume;
		
		public static final int MAX_VOLUME_LEVEL = 10;
		
		public int getBgmVolume() {
			return bgm_volume;
		}
		
		/**
		 * Converts a level to a 0 to 1 gain, e.g. level 4 gives 0.4.
		 */
		public float getBgmVolumeF() {
			return (float)bgm_volume/(float)MAX_VOLUME_LEVEL;
		}
		
		public float getSfxVolume() {
			return (float)sfx_volume/(float)MAX_VOLUME_LEVEL;
		}
	}
}
