/*
 * Shows an account settings screen and, once its layout is inflated, resizes the list header,
 * title image, close-all button, back button and connect button in proportion to the screen width.
 * Each size is the width times a fixed ratio, cut down to whole pixels by the int cast.
 */
package jp.elbeza.minime.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.setting.SettingM;

/**
 * 설정액티비티
 * 
 */
public class SettingAccountFBActivity extends AbstractActivity {

	private SettingM msetting;
	
	/**
	 * Arrays.asList gives a fixed-size list, so adding or removing entries at runtime throws
	 * UnsupportedOperationException.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("basic_info", "email", "read_friendlists", "user_friends");

	/**
	 * 계정 데이터
	 */
	public static final String ACCOUNT_DATA 			= "ACCOUNT_DATA";
	
	
	public static final int MAIL_ACCOUNT_COMPLETE 		= 110;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_setting_account_fb);
		// fitLayout must follow setContentView, because it looks views up by id and those lookups
		// return null before the layout is inflated.
		fitLayout();
	}
	
	/**
	 * 화면 사이즈에 맞는 그래픽 셋팅 처리
	 */
	public void fitLayout()
	{
		// 이미지로 만들어지는 화면 사이즈 가져오기
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		// 리스트 헤더
		// 백그라운드로 사용되는 부분
		FrameLayout obj_lay_common_list_header 					= (FrameLayout)this.findViewById(R.id.i_lay_common_list_header_plus);
		// This cast holds only while the header's parent is a LinearLayout; any other parent type
		// makes it throw ClassCastException.
		LinearLayout.LayoutParams		 obj_param_list_header 	= (LinearLayout.LayoutParams)obj_lay_common_list_header.getLayoutParams();
		// On a 720 px wide screen the header becomes (int)(720 * 0.1906) = (int)137.232 = 137 px
		// tall.
		obj_param_list_header.height 							= (int)(x_px * 0.1906);
		obj_lay_common_list_header.setLayoutParams(obj_param_list_header);
		
		// 타이틀
		ImageView 					 obj_img_title 				= (ImageView)this.findViewById(R.id.i_img_title);
		FrameLayout.LayoutParams	 obj_param_title 			= (FrameLayout.LayoutParams)obj_img_title.getLayoutParams();
		// At 720 px the title is 393 px wide (393.768 truncated), and the top margin below is 720
		// * 0.0078 = 5.616, so 5 px.
		obj_param_title.width 									= (int)(x_px * 0.5469);
		obj_param_title.height 									= (int)(x_px * 0.1063);
		obj_param_title.setMargins(0, (int)(x_px * 0.0078), 0, 0);
		obj_img_title.setLayoutParams(obj_param_title);
		
		// 전체닫기
		Button						 obj_btn_close_all 			= (Button)this.findViewById(R.id.i_btn_close_all);
		FrameLayout.LayoutParams	 obj_param_close_all 		= (FrameLayout.LayoutParams)obj_btn_close_all.getLayoutParams();
		obj_param_close_all.width 								= (int)(x_px * 0.1125);
		obj_param_close_all.height 								= (int)(x_px * 0.1219);
		// Close-all and back both use top and right margins of 0.0156 and 0.0297 of the width, 11
		// and 21 px at 720.
		obj_param_close_all.setMargins(0, (int)(x_px * 0.0156), (int)(x_px * 0.0297), 0);
		obj_btn_close_all.setLayoutParams(obj_param_close_all);
		
		// 이전으로
		Button						 obj_btn_back 				= (Button)this.findViewById(R.id.i_btn_back);
		FrameLayout.LayoutParams	 obj_param_back 			= (FrameLayout.LayoutParams)obj_btn_back.getLayoutParams();
		obj_param_back.width 									= (int)(x_px * 0.1093);
		obj_param_back.height 									= (int)(x_px * 0.1156);
		obj_param_back.setMargins(0, (int)(x_px * 0.0156), (int)(x_px * 0.0297), 0);
		obj_btn_back.setLayoutParams(obj_param_back);
		
		// facebook
		 obj_btn_back 				= (Button)this.findViewById(R.id.i_connect_fb);
		LinearLayout.LayoutParams	 obj_param_connect 			= (LinearLayout.LayoutParams)obj_btn_back.getLayoutParams();
		// The connect button spans 60 percent of the width, for example 432 px on a 720 px screen.
		obj_param_connect.width 								= (int)(x_px * 0.6 );
		obj_param_connect.height 								= (int)(x_px * 0.1625);	
		obj_btn_back.setLayoutParams(obj_param_connect);
			}
	


	}
