/*
 * Runs the account withdrawal screen as a two-page form followed by a chain of three dialogs.
 * getBody inflates the layout and keeps its pages, buttons and reason field in fields, so it must
 * run before any button is handled. The next button slides page one away; the drop button checks
 * the reason and opens a yes/no dialog. Its positive button opens, after a 500 ms delay, a final
 * confirmation whose positive button sends the reason to the server. On success the user is logged
 * out and a completion dialog leads to CoverActivity with this screen closed.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonUtil;
import jp.elbeza.minime.service.user.UserThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * @brief 退会
 */
public class SettingDropHandler extends AbstractBaseListUIHandler
{


    /**
     * Bound to the thread that creates this handler; used only to delay the final confirmation
     * dialog.
     */
    private Handler mHandler = new Handler();
    
	/**
	 * The two pages of the body, filled in getBody; _next hides the first and shows the second.
	 */
	private View vstep1;
	private View vstep2;
	
	/**
	 * _next swaps these two: next is hidden and drop is shown once page two is visible.
	 */
	private Button bnext;
	private Button bdrop;
	/**
	 * The reason text is checked in _drop, sent as "ureason" on final confirmation, and its window
	 * token is used to hide the keyboard.
	 */
	private EditText etreason;
	
    /**
     * @brief タイトルバービットマップ取得
     */
    @Override
    public Bitmap getTitleBitmap()
    {
        Bitmap bitmap = null;

        Resources res = getResources();
        bitmap = BitmapFactory.decodeResource( res,R.drawable.title_setting_drop );
        return bitmap;
    }

    /**
     * @brief 上サーフェイスView取得
     */
    @Override
    public View getTop()
    {
        return null;
    }

    /**
     * @brief 中サーフェイスView取得
     */
    @Override
    public View getBody(View list)
    {
        // Opaque light gray in ARGB form.
        setBackgroundColor( 0xFFF2F2F2 );
        
        mBtnHeaderBack.setVisibility( View.VISIBLE );
        
        overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
        
        LinearLayout body = (LinearLayout)LayoutInflater.from( getBaseContext() ).inflate( R.layout.bdy_setting_drop, null );
        
        vstep1 = body.findViewById( R.id.step1 );
        vstep2 = body.findViewById( R.id.step2 );
        
        bnext = (Button)body.findViewById( R.id.l_next );
        // Sizes scale with mFactorSW and are truncated to pixels; with a factor of 1.5 the button
        // is 900 by 135 px with 15 px margins.
        LayoutUtil.setMarginAndSize( LayoutUtil.LayoutType.LINEAR, bnext,LayoutUtil.NONE_PARAM,(int)(10*mFactorSW),LayoutUtil.NONE_PARAM,(int)(10*mFactorSW),(int)(600*mFactorSW),(int)(90*mFactorSW) );
        
        bdrop = (Button)body.findViewById( R.id.l_drop );
        LayoutUtil.setMarginAndSize( LayoutUtil.LayoutType.LINEAR, bdrop,LayoutUtil.NONE_PARAM,(int)(10*mFactorSW),LayoutUtil.NONE_PARAM,(int)(10*mFactorSW),(int)(600*mFactorSW),(int)(90*mFactorSW) );

        TextView tv = (TextView)body.findViewById( R.id.l_txt_drop_notice );
        // Pixel units apply the scale directly; a factor of 0.75 gives 24 * 0.75 = 18 px text.
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW) );

        tv = (TextView)body.findViewById( R.id.l_txt_drop_cause );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW) );

        etreason = (EditText)body.findViewById( R.id.l_reason );
        etreason.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW) );
        
        return body;
    }
    
    /**
     * @brief 下サーフェイスView取得
     */
    @Override
    public View getBottom()
    {
        return null;
    }

    @Override
	public View getHeader(){
		return null;
	}
	
	@Override
	public View getFooter() {
		return null;
	}
    
    /**
     * 初期化
     * @param list
     */
    @Override
    public void initList( ListView list, Bundle bunle )
    {
    }

    /**
     * Handler終了
     */
    @Override
    public void finalizeScreen()
    {
    }
    
    /**
     * @brief ボタン押下処理
     */
    @Override
    public boolean handleButtons( View v )
    {
        // Returns true for every view, including ids not matched here.
        if (v.getId() == R.id.l_next)
        {
            _next();
        }
        else if (v.getId() == R.id.l_drop)
        {
        	_drop();
        }
        
        return true;
    }
    
    /**
     * @brief ダイアログ処理
     */
    private Runnable nextDialog;
    @Override
    public boolean handlePopupButtons( View v,int requestCode,Object resultData )
    {
        // 退会確認ダイアログ
        if( requestCode == PC_Variables.REQ_CODE_USER_UNREGISTER)
        {
        	// Only the positive button moves on to the final confirmation
        	// (REQ_CODE_USER_UNREGISTER_CONFIRM). Any other button just closes this dialog.
        	if (v.getId() == R.id.i_btn_positive){
        		// The loading indicator shows during the 500 ms delay. The runnable hides it on
        		// the UI thread and then opens the final confirmation dialog.
        		nextDialog = new Runnable() {		
        			@Override
        			public void run() {
        				SettingDropHandler.this.runOnUiThread(new Runnable() {								
        					@Override
        					public void run() {
        						showLoading( false,null );
        					}
        				});
        		    	
        		    	 DebugManager.printLog( "debug04", "33333333  REQ_CODE_USER_UNREGISTER : positive " );
        	    		Bundle bundle = NotificationDialog.makeBundle(
        	                getString( R.string.l_setting_drop_title ),
        	                getString( R.string.l_setting_drop_info1 ) , 
        	                2,PC_Variables.REQ_CODE_USER_UNREGISTER_CONFIRM
        	            );
        	    		bundle.putStringArray( "buttonNames", new String[]{getString( R.string.l_cancel ),getString( R.string.l_setting_drop )} );
        	            
        	            showDialog( AbstractCommonDialog.DID_NOTIFICATION,bundle );
        	            
        	            mHandler.removeCallbacks( nextDialog );
        			}
        		};
        		mHandler.postDelayed(nextDialog, 500 );
        		showLoading( true,"" );
        	}
        }
        // 退会実行ダイアログ
        else if( requestCode == PC_Variables.REQ_CODE_USER_UNREGISTER_CONFIRM )
        {
        	if (v.getId() == R.id.i_btn_positive){
        		
        		UserThread thread = new UserThread( "/rpc/usr/unregistuser" );
                // The text is sent as typed, untrimmed; _drop only required that its trimmed form
                // is not empty.
                thread.addParam( "ureason",etreason.getText().toString() );
                thread.setCompleteListener( new PocketColonyCompleteListener()
                {
                    @Override
                    public void onCompleteAction( final JsonResultModel result )
                    {
                        // The listener body is moved to the UI thread before it touches dialogs or
                        // the loading indicator.
                        runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								 // On success the completion dialog cannot be cancelled, so
								 // leaving goes through its button and the RESULT branch. On
								 // failure an error dialog with no request code opens and the user
								 // stays on this screen.
								 if( result.success )
								 {
			                 		// The local logout runs before the completion dialog, so the
			                 		// session is already gone when its button leads to
			                 		// REQ_CODE_USER_UNREGISTER_RESULT.
			                 		ServiceLocator.getInstance().doLogout();
			                 		
			                		Bundle bundle = NotificationDialog.makeBundle(
			                			getString( R.string.l_setting_drop_title ),
			                			getString( R.string.l_setting_drop_info2 ),
			                			1,PC_Variables.REQ_CODE_USER_UNREGISTER_RESULT
			                			);
			                		bundle.putStringArray( "buttonNames", new String[]{getString( R.string.l_confirm_2 )} );
			                		
			                		showDialog( AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE,bundle );
			                	}
			                	else{
			                		showDialog( AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle( "",ErrorMessageUtil.makeErrorMessage(result) ) );
			                	}
			                	// Runs in both outcomes, hiding the indicator shown after
			                	// thread.start().
			                	showLoading( false,null );
							}
						});
                    }
                } );
                
                thread.start();
                showLoading( true,"" );
        	}
        	
        }
        // 退会完了ダイアログ
        else if( requestCode == PC_Variables.REQ_CODE_USER_UNREGISTER_RESULT )
        {
            // Facebook logout is skipped when the "fb_id" key is missing or already holds "-1".
            if( ResourcesUtil.isContainPreference( "fb_id" ) &&
                ResourcesUtil.loadStringPreference( "fb_id" ).equals( "-1" ) == false )
            {
                logoutFacebook();
            }
            
            PocketColonyDirector.getInstance().setIsMoving( true );
            
            Intent intent = new Intent(getActivity(),CoverActivity.class);
            intent.putExtra("ba_act_close", false);
            // With CLEAR_TOP and SINGLE_TOP, an existing CoverActivity in the task is reused and
            // every activity above it is finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            
            closeActivity();
            finish();
        }
        
        return true;
    }
    
    /**
     * FBログアウト処理
     */
    public void logoutFacebook()
    {
        // Writes "-1" first, so the REQ_CODE_USER_UNREGISTER_RESULT branch will not call this
        // again for the same account.
        ResourcesUtil.saveStringPreference( "fb_id", "-1" );
        // An open active session is closed and its token cleared. With no active session, a new
        // one is made active and then closed, so the stored token is cleared either way.
        Session session = Session.getActiveSession();
        if( session != null ){
            if( !session.isClosed() ){
                session.closeAndClearTokenInformation();
            }
        } else{
            session = new Session( getActivity() );
            Session.setActiveSession( session );
            session.closeAndClearTokenInformation();
        }
    }
    

    /**
     * リストのクリック処理
     */
    @Override
    public void onItemClick( AdapterView<?> parent,View view,int position,long id )
    {
    }

    /**
     * @brief アクションリクエスト
     */
    @Override
    public void onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID type,Object ... params )
    {
    }
    
    /**
     * 閉じる処理実行
     */
    @Override
    public boolean onClosePressed()
    {
    	// The keyboard is hidden first, while the reason field is still attached to its window.
    	_hideInput();
    	
    	closeActivity();
        
        return true;
    }
    
    /**
     * バックボタン処理
     */
    @Override
    public boolean onBackPressed()
    {
    	// Unlike onClosePressed, this finishes with a reverse slide, matching the forward slide
    	// set in getBody.
    	_hideInput();
    	
    	finish();
    	
        overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
    	
        return true;
    }
    
    /**
     * 次へ
     */
    private void _next()
    {
    	// The listener is set right after startAnimation. It still takes effect because the
    	// animation does not end before the next frame.
    	Animation ani = AnimationUtils.loadAnimation( getBaseContext(),R.anim.slide_out_left );
    	vstep1.startAnimation( ani );
    	ani.setAnimationListener( new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// When the slide ends, page one and the next button are removed from layout, and
				// page two and the drop button appear.
				vstep1.setVisibility( View.GONE );
				vstep2.setVisibility( View.VISIBLE );
				
		    	bnext.setVisibility( View.GONE );
		    	bdrop.setVisibility( View.VISIBLE );
			}
		} );
    }
    
    /**
     * 退会処理
     */
    private void _drop()
    {
    	// Trimming makes a whitespace-only reason count as empty. For example, "   " becomes ""
    	// and opens an error dialog with no request code, so no branch of handlePopupButtons
    	// reacts to it.
    	if( CommonUtil.isEmptyString( etreason.getText().toString().trim() ) )
    	{
    		// エラーダイアログの表示
        	Bundle bundle = NotificationDialog.makeBundle(
                getString( R.string.l_setting_drop_title ),
                getString(R.string.l_setting_drop_no_reason) , 
                1
            );
    		bundle.putStringArray( "buttonNames", new String[]{getString( R.string.l_confirm_2 )} );
            
            showDialog( AbstractCommonDialog.DID_NOTIFICATION,bundle );
            
        	return;
    	}
    	
    	// Two buttons; the positive one is handled in the REQ_CODE_USER_UNREGISTER branch of
    	// handlePopupButtons.
    	Bundle bundle = NotificationDialog.makeBundle(
            getString( R.string.l_setting_drop_title ),
            getString( R.string.m_setting_drop_conf ) , 
            2,PC_Variables.REQ_CODE_USER_UNREGISTER
        );
		bundle.putStringArray( "buttonNames", new String[]{getString( R.string.l_no ),getString( R.string.l_yes )} );
        
        showDialog( AbstractCommonDialog.DID_NOTIFICATION,bundle );
        
    }
    
    /**
     * @brief 入力ハイド
     */
    private void _hideInput()
    {
        // ソフトキーボードを隠す.
        InputMethodManager _imm = (InputMethodManager)getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        // Hiding is only requested when an input method is currently accepting text.
        if( _imm != null && _imm.isAcceptingText() ){
        	_imm.hideSoftInputFromWindow( etreason.getWindowToken(),0 );
        }
    }
    
}
