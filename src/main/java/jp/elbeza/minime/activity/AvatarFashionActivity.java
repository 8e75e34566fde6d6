/*
 * Hosts a cocos2d-x GL surface that shows the native stylebook scene and passes native callbacks
 * to Android code. onCreate reads the "ba_camera_is_mine" extra and registers layerStateListener
 * on the JNI bridge. onCreateView then builds a transparent GL surface inside a FrameLayout, sets
 * up GLBaseRenderer with the download folder and URL, and asks the native side to show
 * SCENE_STYLEBOOK. Native layer actions are moved to the UI thread and handled in
 * onRequestUiAction. When the scene's enter transition finishes, the stored value is sent back to
 * native code as stylebook JSON. Native HTTP requests are served with RequestThread or
 * RequestSSLThread.
 */
package jp.elbeza.minime.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.avatar.GLBaseRenderer;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.service.RequestSSLThread;
import jp.elbeza.minime.common.service.RequestThread;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.ViewUnbindHelper;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AvatarFashionActivity extends CocosNativeActivity {
	public static final String PREF_KEY_ALREADY_LOGIN = AvatarFashionActivity.class.getCanonicalName() + ".PREF_KEY_ALREADY_LOGIN"; 
	Cocos2dxGLSurfaceView gLSurfaceView;
	SurfaceHolder holder;
	private Bundle extra;	
	private FrameLayout i_background;
	private Context context;
	/**
	 * Last native scene requested through changeUserInterface. getScendID returns it.
	 */
	private JNIInterface.ALI_SCENE_ID curNativeScene = JNIInterface.ALI_SCENE_ID.NONE;
	/**
	 * Value of the "ba_camera_is_mine" extra. It is sent to native code as ownmid once the scene
	 * is ready.
	 */
	private int isFromMyProfile = 0;
	/**
	 * Screen width relative to a 640-wide base, for example 1080 / 640 = 1.6875.
	 */
	public float mFactorSW = 0;
	private int nativeheight = 0 ;
	private int nativewidth  = 0 ;
	
	// get view scene id
	public JNIInterface.ALI_SCENE_ID getScendID(){
		return curNativeScene;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		extra = getIntent().getExtras();
		
		if(extra == null){
			// Without extras there is no value to send to the scene, so the activity ends at once.
			finish();
		  }else{
			 // The extra is read as an Integer object and unboxed into the int field.
			 isFromMyProfile =(Integer)extra.get("ba_camera_is_mine");
			 DebugManager.printLog("debug05","8888 is from my profile : "+isFromMyProfile);
			 registerLayerActionListener();
			 overridePendingTransition(R.anim.ani_enter, 0);
		  }
	}
	/**
	 * False while a scene is being requested (changeUserInterface). True once native code reports
	 * that the enter transition has finished.
	 */
	public boolean isReadyLayer = false;
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// set
		context = getBaseContext();
		
    		i_background = new FrameLayout(this);
		setContentView(i_background);
		// Sizes are scaled against a 640-pixel-wide base.
		mFactorSW = PC_Variables.getDisplayMetrics(this).screenWidth/ 640.0f;  
		// Create gLSurfaceView 
		gLSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Format is need for Transparent
		gLSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		// set gLSurfaceView
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );    
        i_background.addView(gLSurfaceView, flp);

        
        DebugManager.printLog("debug05", "555555555555555 child count : "+i_background.getChildCount());
        
        // GLBaseRenderer
		GLBaseRenderer glRenderer = new GLBaseRenderer();
		glRenderer.setBaseActivity(this);
        glRenderer.setDownloadFolder(FileUtil.getDownloadRscDir());
        // The URL comes from the versioninfo of the start-up data held in PocketColonyDirector.
        glRenderer.setDownloadUrl(PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.downloadUrl);
        
        gLSurfaceView.setCocos2dxRenderer(glRenderer);
        
        Bundle data = new Bundle();

		// Requests the stylebook scene right away with an empty bundle.
		changeUserInterface(PC_Variables.ScreenId.SCENE_STYLEBOOK, data);
		
		return gLSurfaceView;
	}
		
	@Override
	public void onStart() {
		DebugManager.printLog("----- AvatarFashionActivity onStart -----");
		// Gives the native bridge this activity each time it becomes visible.
		JNIInterface.setActivity(this);
		// Sets bit value 2 in the inherited loadingList mask before the super call. onRestart sets
		// bit value 1, so a restart leaves both bits set.
		loadingList |= 2;
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		DebugManager.printLog("----- AvatarFashionActivity onRestart -----");
        loadingList |= 1;
        super.onRestart();
	}
	
	@Override
	protected void onResume() {
		// Pauses the shared background music while this screen is in front.
		SoundEffectManager.getInstance().pauseBgm();
		DebugManager.printLog("=== onActivityResult AvatarFashionActivity onResume");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		DebugManager.printLog("AvatarCameraActivity onPause");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		DebugManager.printLog("AvatarCameraActivity onDestroy");
		super.onDestroy();

		// unused the references
		ViewUnbindHelper.unbindReferences(i_background);
	}

    @Override
 	protected void onStop() {
    	super.onStop();
    }
	
	@Override
	public void onBackPressed() {		
		finish();
		overridePendingTransition(0, R.anim.ani_exit);
	}
	
	@Override
	public void handleButtons(View v) {
		DebugManager.printLog("debug03", "handleButtons activity");
		super.handleButtons(v);
	}
	
    @Override
    protected void handlePopupButtons(View v, int resourceId, Object args) {		
		switch (resourceId) {
		case PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR:
			// error dialog: nothing more to do
			break;
		default:
			super.handlePopupButtons(v, resourceId, args);
			break;
		}
	}
    
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object...args) {
    	DebugManager.printLog("--------------- onRequestUiAction action = " + action  + " ---------------");
		
		switch (action) {
		case ON_ENTER_TRANSITION_DID_FINISH: 
			{
				DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
				// Marks the native layer as ready. Stylebook data is sent only after this point,
				// so native code has the scene to receive it.
				isReadyLayer = true;
					int y = 165;
					int i = (PC_Variables.getDisplayMetrics(this).screenHeight / PC_Variables.getDisplayMetrics(this).screenWidth * 640 - y - 165);
					// Builds the payload by string concatenation. For isFromMyProfile = 1 it reads
					// {"data":{"ownmid":1}}.
					String info = "{\"data\":{\"ownmid\":"+ (isFromMyProfile)+"}}";
					DebugManager.printLog("debug05","8888 dona stylebook : "+ (isFromMyProfile));
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STYLEBOOK_DATA.value(),info);
			}
			break;
			
		case ON_CLOSE_STYLEBOOK:
			// Closing the stylebook only writes a log entry here. The activity stays open.
			DebugManager.printLog("-------88888-------- ON_CLOSE_STYLEBOOK ---------------");
			
			break;
		default:
			break;
		}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);		
	}

	// ================= NATIVE INTERFACE ========================================================
	
	// for accessing callback method from cocos2dx(c++) layer
	protected JNIInterface mAvatarLayerInterface = new JNIInterface();
	
	private JNIInterface.AvatarLayerStateListener layerStateListener = new JNIInterface.AvatarLayerStateListener() {

		@Override
		public void onLayerAction(final ColonyInterfaceDef.ALSL_ACTION_ID action, final Object...args) {
			// Native callbacks are posted to the UI thread before onRequestUiAction handles them.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onRequestUiAction(action, args);
				}
			});
		}

		@Override
		public void openActionDialog(JNIInterface.ALSL_DIALOG_ID dialog, float x, float y, Object param) {			
		}

		@Override
		public void byteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID, byte[] _bytes, int _nSize, int _nWidth, int _nHeight) {
		}

		@Override
		public void onCppRequest(String url, String uri, int key, String param) {
			RequestThread rt = new RequestThread(AvatarFashionActivity.this, url, uri, key, param);
			// Calls run() directly, so the request runs on the thread that delivered the native
			// callback.
			rt.run();
		}
		
		@Override
		public void onCppSSLRequest(String url, String uri, int key, String param) {
			RequestSSLThread rt = new RequestSSLThread(AvatarFashionActivity.this, url, uri, key, param);
			rt.runDelegator();
		}

		@Override
		public void onCppRequestDownload(String csl, String downloadPath, int mid) {
			// no process
		}

		@Override
		public void onCppRequestDownloadColonyThumb(int cid, String csl, String downloadPath, int mid) {
			// no process
		}
	};
		
	// ================= REGISTER LISTENER =======================================================
	
	protected boolean registerLayerActionListener() {
		if (mAvatarLayerInterface == null){
			return false;
		} else {
			// Attaches layerStateListener, so native actions reach onRequestUiAction. Returns
			// whether it was attached.
			mAvatarLayerInterface.setAvatarLayerStateListener(layerStateListener);
			return true;
		}		
	}
	
	private void changeUserInterface(final PC_Variables.ScreenId toScreenId, final Bundle args) {
		// The screen id is first mapped to a layer id. Only SCENE_STYLEBOOK triggers a native
		// scene change, and any other layer is ignored.
		final PC_Variables.LayerId thisLayerId = PC_Variables.getLayerId(toScreenId); 
		PocketColonyDirector.getInstance();
		
		switch (thisLayerId) {
		case SCENE_STYLEBOOK:
				DebugManager.printLog("debug05","8888 dona SCENE_STYLEBOOK  ");
				// Cleared before the scene is requested, so the flag stays false until the new
				// scene reports that its enter transition is done.
				isReadyLayer = false;
				JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_STYLEBOOK.value(), "");
				// Recorded after the native go call, so getScendID reports the scene last
				// requested.
				curNativeScene = JNIInterface.ALI_SCENE_ID.SCENE_STYLEBOOK;
				DebugManager.printLog("debug05","8888 dona stylebook id go: " + JNIInterface.ALI_SCENE_ID.SCENE_STYLEBOOK.value());
		  break;
		  
		default:
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog d = null;
		
		// Returns whatever the parent creates. Ids the parent does not handle return null.
		d = super.onCreateDialog(id, args);
		if (d != null) {
			return d;
		}
		
		return null;
	}
	
}
