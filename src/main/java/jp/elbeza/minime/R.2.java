package jp.elbeza.minime;

public final class R {

    public static final class string {
        public static final int f_show_mycolony=0x7f070078;
        public static final int f_show_mynews=0x7f0700e6;
        public static final int f_show_myprofile=0x7f0700b0;
        public static final int f_show_myroom=0x7f07007a;
        public static final int f_show_onakashop=0x7f070096;
        public static final int f_show_othercolony=0x7f070079;
        public static final int f_show_otherprofile=0x7f0700b1;
        public static final int f_show_otherroom=0x7f07007b;
        public static final int f_show_shophome=0x7f0700b5;
        public static final int f_show_sns1on1=0x7f0700e9;
        public static final int f_show_sns1on1talkview=0x7f0700eb;
        public static final int f_show_snsallbbs=0x7f0700e5;
        public static final int f_show_snsfriendfind=0x7f0700f0;
        public static final int f_show_snsfriendready=0x7f0700f5;
        public static final int f_show_snsfriendstand=0x7f0700f3;
        public static final int f_show_snsfriendtop=0x7f0700ee;
        public static final int f_show_snsmybbs=0x7f0700e3;
        public static final int f_show_snsotherbbs=0x7f0700e4;
        public static final int f_show_snsothervistorlist=0x7f0700e8;
        public static final int f_show_snsvistorlist=0x7f0700e7;

        public static final int f_start_app=0x7f070066;
        public static final int f_start_maillogin=0x7f070065;
        public static final int f_start_new=0x7f070064;
        public static final int f_start_restart=0x7f070067;

        public static final int f_tap_colony_present=0x7f0700ca;
        public static final int f_tap_colonyjump=0x7f0700e2;
        public static final int f_tap_cookcookingstart=0x7f0700e0;
        public static final int f_tap_cookrecipeget=0x7f0700df;
        public static final int f_tap_etcbeginbanner=0x7f070099;
        public static final int f_tap_etcdonaplus=0x7f07009a;
        public static final int f_tap_etcfrienddonasend=0x7f070093;
        public static final int f_tap_etcfrienddonasendw=0x7f070094;
        public static final int f_tap_etcfriendrank=0x7f07008e;

        public static final int f_tap_etcfriendstatusjump=0x7f070092;
        public static final int f_tap_etcinformation=0x7f07009f;
        public static final int f_tap_etcinformationdetail=0x7f0700a0;
        public static final int f_tap_etcinvite=0x7f07009e;
        public static final int f_tap_etconakaplus=0x7f070095;
        public static final int f_tap_etcprofile=0x7f07009d;
        public static final int f_tap_etcsetting=0x7f0700a1;
        public static final int f_tap_etcshop=0x7f07008d;
        public static final int f_tap_fashion_present=0x7f0700c7;
        public static final int f_tap_fast_mailng=0x7f070076;
        public static final int f_tap_fast_mailok=0x7f070075;
        public static final int f_tap_friendrequest=0x7f0700e1;
        public static final int f_tap_friendrequestng=0x7f0700f7;
        public static final int f_tap_friendrequestok=0x7f0700f6;
        public static final int f_tap_interior_present=0x7f0700c8;
        public static final int f_tap_invcolonycoordbook=0x7f0700d2;
        public static final int f_tap_invcolonysave=0x7f0700d0;
        public static final int f_tap_invcolonyshop=0x7f0700d1;
        public static final int f_tap_invdressedcoordbook=0x7f0700d5;
        public static final int f_tap_invdressedsave=0x7f0700d3;
        public static final int f_tap_invdressedshop=0x7f0700d4;
        public static final int f_tap_invinteriorcoordbook=0x7f0700d8;
        public static final int f_tap_invinteriorsave=0x7f0700d6;
        public static final int f_tap_invinteriorshop=0x7f0700d7;
        public static final int f_tap_menu1on1=0x7f07008a;
        public static final int f_tap_menubbs=0x7f070088;
        public static final int f_tap_menucolony=0x7f070082;
        public static final int f_tap_menucooking=0x7f070086;
        public static final int f_tap_menudressed=0x7f070085;
        public static final int f_tap_menuface=0x7f070084;
        public static final int f_tap_menufriendlist=0x7f07008c;
        public static final int f_tap_menugachalist=0x7f070087;
        public static final int f_tap_menuhome=0x7f07007c;
        public static final int f_tap_menuinterior=0x7f070083;
        public static final int f_tap_menumedal=0x7f07007f;
        public static final int f_tap_menumynews=0x7f070089;
        public static final int f_tap_menuquest=0x7f070080;
        public static final int f_tap_menurandom=0x7f07007d;
        public static final int f_tap_menureturnfavor=0x7f07007e;
        public static final int f_tap_menushop=0x7f070081;
        public static final int f_tap_menuvistorlist=0x7f07008b;
        public static final int f_tap_onakashopeat=0x7f070098;
        public static final int f_tap_petitplant_present=0x7f0700c9;
        public static final int f_tap_profileedit=0x7f0700b2;
        public static final int f_tap_shopdonabanner=0x7f0700bd;
        public static final int f_tap_shopdonagetbanner=0x7f0700be;
        public static final int f_tap_shopfashion=0x7f0700b6;
        public static final int f_tap_shopgacha=0x7f0700ba;
        public static final int f_tap_shopgachabanner=0x7f0700bc;
        public static final int f_tap_shopinterior=0x7f0700b7;
        public static final int f_tap_shopkimagure=0x7f0700b9;
        public static final int f_tap_shoppetitplant=0x7f0700b8;
        public static final int f_tap_shoppot=0x7f0700bb;
        public static final int f_tap_sns1on1createmess=0x7f0700ec;
        public static final int f_tap_sns1on1friendselect=0x7f0700ea;
        public static final int f_tap_sns1on1send=0x7f0700ed;
        public static final int f_tap_snsfriendremove=0x7f0700ef;
        public static final int f_tap_snsfriendsearchcode=0x7f0700f2;
        public static final int f_tap_snsfriendsearchname=0x7f0700f1;
        public static final int f_tap_snsfriendstandcancel=0x7f0700f4;
        public static final int f_tap_snsinvitecomplete=0x7f070108;
        public static final int f_tap_snsinviteline=0x7f070103;
        public static final int f_tap_snsinvitemail=0x7f070106;
        public static final int f_tap_snsinvitereview=0x7f070104;
        public static final int f_tap_snsinvitesms=0x7f070107;
        public static final int f_tap_snsinvitetwitter=0x7f070105;
        public static final int f_tap_visualcolonydoor=0x7f0700a6;
        public static final int f_tap_visualinteriordoor=0x7f0700af;
        public static final int f_tap_visualinteriordoorv=0x7f0700ae;
        public static final int f_tap_visualmyavater=0x7f0700a4;
        public static final int f_tap_visualmybbs=0x7f0700aa;
        public static final int f_tap_visualmynews=0x7f0700ad;
        public static final int f_tap_visualmywater=0x7f0700a2;
        public static final int f_tap_visualonaka=0x7f0700a7;
        public static final int f_tap_visualotheravatar=0x7f0700a5;
        public static final int f_tap_visualotherbbs=0x7f0700ab;
        public static final int f_tap_visualotherwater=0x7f0700a3;
        public static final int f_tap_visualpost=0x7f0700a8;
        public static final int f_tap_visualtouch=0x7f0700ac;
        public static final int f_tap_visualvisitorlist=0x7f0700a9;

        public static final int f_time_left=0x7f07016d;
        public static final int f_to=0x7f070300;
        public static final int f_tutorial1=0x7f070069;
        public static final int f_tutorial10=0x7f070072;
        public static final int f_tutorial11=0x7f070073;
        public static final int f_tutorial2=0x7f07006a;
        public static final int f_tutorial3=0x7f07006b;
        public static final int f_tutorial4=0x7f07006c;
        public static final int f_tutorial5=0x7f07006d;
        public static final int f_tutorial6=0x7f07006e;
        public static final int f_tutorial7=0x7f07006f;
        public static final int f_tutorial8=0x7f070070;
        public static final int f_tutorial9=0x7f070071;
        public static final int f_tutorial_end=0x7f070063;
        public static final int f_tutorial_skip=0x7f070074;
        public static final int f_tutorial_start=0x7f070062;

        public static final int f_want_to_accept_request=0x7f070212;

        public static final int f_want_to_block_user=0x7f07034e;

        public static final int f_want_to_remove_block=0x7f07034c;

        public static final int f_want_to_use_dona_to_heal_all=0x7f070367;

        public static final int food_eat_full_confirm=0x7f07057d;

        public static final int friend_gumball_cannot_spin_err=0x7f070548;

        public static final int friend_gumball_left_time_1=0x7f070547;

        public static final int friend_gumball_title=0x7f070546;

        public static final int friend_list_title_friend_request=0x7f070557;

        public static final int friend_list_title_friends=0x7f070559;

        public static final int friend_list_title_new_friends=0x7f070558;

        public static final int h_tap1=0x7f07045c;

        public static final int h_tap2=0x7f07045d;

        public static final int h_tap3=0x7f07045e;

        public static final int h_tap4=0x7f07045f;

        public static final int h_tap5=0x7f070460;

        public static final int h_title1=0x7f07045a;

        public static final int h_title4=0x7f07045b;

        public static final int harvest_dialog_content_be_friend=0x7f07055e;

        public static final int harvest_dialog_content_no_friend=0x7f07055d;

        public static final int harvest_dialog_har=0x7f070560;

        public static final int harvest_dialog_har_later=0x7f07055f;

        public static final int harvest_dialog_notice=0x7f07055c;

        public static final int i_inquiry_pic_select=0x7f070514;

        public static final int i_list_emp_block_user_none=0x7f070502;

        public static final int i_list_emp_dona_none=0x7f070501;

        public static final int i_list_emp_friend_req_rcvd_none=0x7f070505;

        public static final int i_list_emp_friend_req_send_none=0x7f070504;

        public static final int i_list_emp_friend_user_none=0x7f070503;

        public static final int i_list_emp_helper_friend=0x7f07050b;

        public static final int i_list_emp_medal_group=0x7f0704fc;

        public static final int i_list_emp_mynews_none=0x7f070507;

        public static final int i_list_emp_no_friend=0x7f07050d;

        public static final int i_list_emp_present_friend=0x7f07050a;

        public static final int i_list_emp_present_get=0x7f070508;

        public static final int i_list_emp_present_sent=0x7f070509;

        public static final int i_list_emp_quest_done=0x7f0704fe;

        public static final int i_list_emp_quest_target=0x7f0704fd;

        public static final int i_list_emp_self_board_none=0x7f070506;

        public static final int i_list_emp_visitlist=0x7f0704ff;

        public static final int i_list_emp_visitlist_other=0x7f070500;

        public static final int i_list_search_no_result=0x7f07050c;

        public static final int i_txt_item_total_count_01=0x7f0704fb;

        public static final int item_food_eat_count=0x7f07057c;

        public static final int kakao_app_key=0x7f070051;
        public static final int kakao_scheme=0x7f070052;
        public static final int kakaostory_host=0x7f070053;

        public static final int l_accept_received_request=0x7f0701f0;

        public static final int l_ago_old=0x7f070167;

        public static final int l_agree=0x7f0701aa;

        public static final int l_back=0x7f070152;
        public static final int l_background_music=0x7f070333;
        public static final int l_bbs_report=0x7f07032a;
        public static final int l_block_list=0x7f070332;
        public static final int l_board_favor_title=0x7f070329;
        public static final int l_board_post_limit_err=0x7f070328;
        public static final int l_board_tl_001=0x7f07031e;
        public static final int l_board_tl_002=0x7f07031f;
        public static final int l_board_tl_003=0x7f070320;
        public static final int l_board_tl_004=0x7f070321;
        public static final int l_comment_title=0x7f070322;
        public static final int l_comment_write_fail=0x7f070325;
        public static final int l_comment_err_1=0x7f070326;
        public static final int l_comment_err_2=0x7f070327;
        public static final int l_buy_dona=0x7f0703d5;
        public static final int l_buy_dona_amount=0x7f0703d6;
        public static final int l_buy_dona_cancel=0x7f0703d8;
        public static final int l_buy_dona_cancel_msg=0x7f0703d9;
        public static final int l_buy_dona_error=0x7f0703da;
        public static final int l_buy_dona_extra=0x7f0703d7;
        public static final int l_buy_dona_premium_user=0x7f0703ed;
        public static final int l_buy_dona_shop_title=0x7f0703ee;
        public static final int l_buy_fb_gacha=0x7f070550;
        public static final int l_buy_ingredient=0x7f070283;
        public static final int l_buy_item=0x7f0702df;
        public static final int l_buy_item_ticket=0x7f070577;
        public static final int l_buy_luckybag_label=0x7f070409;
        public static final int l_buy_seed=0x7f0702c1;
        public static final int l_buy_seed_and_plant=0x7f0702c2;
        public static final int l_buy_ticket=0x7f0704f9;
        public static final int l_camera_notice=0x7f070569;
        public static final int l_cancel=0x7f07014a;

        public static final int l_cancel_2=0x7f07014b;
        public static final int l_cancel_sent_request=0x7f0701f2;
        public static final int l_cant_move=0x7f07025c;
        public static final int l_carry_dona=0x7f070175;
        public static final int l_change_emai=0x7f07056e;
        public static final int l_change_face=0x7f07026f;
        public static final int l_check_gacha_goods=0x7f07035b;
        public static final int l_check_user_info=0x7f0701ac;
        public static final int l_check_where_closet=0x7f070363;
        public static final int l_check_where_face=0x7f070364;
        public static final int l_check_where_freezer=0x7f070361;
        public static final int l_check_where_interior=0x7f070362;
        public static final int l_check_where_room=0x7f070365;
        public static final int l_cherry_tree=0x7f07037b;
        public static final int l_clear_time=0x7f070235;
        public static final int l_close=0x7f070145;
        public static final int l_comeback=0x7f070155;
        public static final int l_common_remove_confirm=0x7f070157;
        public static final int l_compose_select_item_notice=0x7f0704f5;
        public static final int l_confirm=0x7f07014e;
        public static final int l_confirm_2=0x7f07014f;
        public static final int l_confirm_modify=0x7f07035e;
        public static final int l_confirm_purchase=0x7f0702f3;
        public static final int l_constellation_name_01=0x7f0701d6;
        public static final int l_constellation_name_02=0x7f0701d7;
        public static final int l_constellation_name_03=0x7f0701d8;
        public static final int l_constellation_name_04=0x7f0701d9;
        public static final int l_constellation_name_05=0x7f0701da;
        public static final int l_constellation_name_06=0x7f0701db;
        public static final int l_constellation_name_07=0x7f0701dc;
        public static final int l_constellation_name_08=0x7f0701dd;
        public static final int l_constellation_name_09=0x7f0701de;
        public static final int l_constellation_name_10=0x7f0701df;
        public static final int l_constellation_name_11=0x7f0701e0;
        public static final int l_constellation_name_12=0x7f0701e1;
        public static final int l_cost=0x7f070340;
        public static final int l_cure_by_food=0x7f07035d;
        public static final int l_cure_onaka=0x7f07036e;
        public static final int l_current_collections=0x7f07054a;
        public static final int l_dailyshop_gift_name=0x7f0702ed;
        public static final int l_dailyshop_gift_next_cnt=0x7f0702ec;
        public static final int l_dailyshop_gift_title=0x7f0702ea;
        public static final int l_dailyshop_goods_count=0x7f0702e9;
        public static final int l_date=0x7f07033c;
        public static final int l_decorate_fashion=0x7f070272;
        public static final int l_decorate_planet=0x7f07024b;
        public static final int l_decorate_room=0x7f070264;
        public static final int l_description=0x7f07033d;
        public static final int l_disagree=0x7f0701ab;
        public static final int l_disk_not_available=0x7f070192;
        public static final int l_disk_space_not_enough=0x7f070190;
        public static final int l_disk_space_not_enough2=0x7f070191;
        public static final int l_do=0x7f070151;
        public static final int l_do_gift=0x7f0702e0;
        public static final int l_do_gift_finish=0x7f0702e1;
        public static final int l_dona=0x7f070341;
        public static final int l_dona_arrow=0x7f0703db;
        public static final int l_dona_bank=0x7f070330;
        public static final int l_dona_btn_1=0x7f070339;
        public static final int l_dona_btn_2=0x7f07033a;
        public static final int l_dona_btn_3=0x7f07033b;
        public static final int l_dona_price=0x7f0703dc;
        public static final int l_dont_save_and_close=0x7f070144;
        public static final int l_eat=0x7f070284;
        public static final int l_edit_nickname=0x7f070335;
        public static final int l_edit_profile=0x7f070331;
        public static final int l_error=0x7f070156;
        public static final int l_event_code_desp=0x7f07053e;
        public static final int l_event_code_title=0x7f07053d;
        public static final int l_event_result_a=0x7f070542;
        public static final int l_event_result_default=0x7f070545;
        public static final int l_event_result_desp_dona=0x7f070540;
        public static final int l_event_result_f=0x7f070544;
        public static final int l_event_result_p=0x7f070541;
        public static final int l_event_result_r=0x7f070543;
        public static final int l_event_result_title=0x7f07053f;
        public static final int l_expense=0x7f07033f;
        public static final int l_fb_gacha=0x7f07054b;
        public static final int l_food_eat_count=0x7f07057b;
        public static final int l_food_ingredient=0x7f070282;
        public static final int l_food_present=0x7f070281;
        public static final int l_friend_accept_fail=0x7f0701e6;
        public static final int l_friend_count_01=0x7f070226;
        public static final int l_friend_order_01=0x7f070216;
        public static final int l_friend_order_02=0x7f070217;
        public static final int l_friend_order_03=0x7f070218;
        public static final int l_friend_order_04=0x7f070219;
        public static final int l_friend_order_05=0x7f07021a;
        public static final int l_friend_order_06=0x7f07021b;
        public static final int l_friend_order_07=0x7f07021c;
        public static final int l_friend_order_08=0x7f07021d;
        public static final int l_friend_order_long_01=0x7f07021e;
        public static final int l_friend_order_long_02=0x7f07021f;
        public static final int l_friend_order_long_03=0x7f070220;
        public static final int l_friend_order_long_04=0x7f070221;
        public static final int l_friend_order_long_05=0x7f070222;
        public static final int l_friend_order_long_06=0x7f070223;
        public static final int l_friend_order_long_07=0x7f070224;
        public static final int l_friend_order_long_08=0x7f070225;
        public static final int l_friend_removed_fail=0x7f0701e5;
        public static final int l_friend_request_cancel_fail=0x7f0701e7;
        public static final int l_friend_request_reject_fail=0x7f0701e8;
        public static final int l_friend_request_sent_fail=0x7f070215;
        public static final int l_friend_search_01=0x7f070227;
        public static final int l_friend_search_02=0x7f070228;
        public static final int l_friend_search_err=0x7f07022d;
        public static final int l_friend_search_type_01=0x7f070229;
        public static final int l_friend_search_type_02=0x7f07022a;
        public static final int l_friend_search_type_long_01=0x7f07022b;
        public static final int l_friend_search_type_long_02=0x7f07022c;
        public static final int l_friends_list=0x7f0701ea;
        public static final int l_friends_friends_list=0x7f0701eb;
        public static final int l_full=0x7f07031d;
        public static final int l_fullboard=0x7f070318;
        public static final int l_gacha=0x7f0703f3;
        public static final int l_gacha_caution_title=0x7f0703f4;
        public static final int l_gacha_buy_fail=0x7f070401;
        public static final int l_gacha_buy_ticket_title=0x7f070404;
        public static final int l_gacha_info_price_1=0x7f0703f7;
        public static final int l_gacha_info_price_2=0x7f0703f8;
        public static final int l_gacha_list_notice_title=0x7f0703f5;
        public static final int l_gacha_list_title=0x7f0703f9;
        public static final int l_gacha_result=0x7f070403;
        public static final int l_gacha_sale_off_1=0x7f0703fd;
        public static final int l_gacha_sale_off_2=0x7f0703fe;
        public static final int l_gacha_sale_off_3=0x7f0703ff;
        public static final int l_gacha_sale_off_4=0x7f070400;
        public static final int l_gacha_ticket=0x7f0703fa;
        public static final int l_gacha_ticket_expire_notice=0x7f070413;
        public static final int l_gacha_ticket_list_header=0x7f0703fc;
        public static final int l_gacha_ticket_list_header_withtab=0x7f070571;
        public static final int l_gacha_ticket_list_myticket_withtab=0x7f070572;
        public static final int l_gacha_ticket_list_usedticket_withtab=0x7f070573;
        public static final int l_gacha_ticket_title=0x7f0703f6;

        public static final int l_gachashop=0x7f0704e4;
        public static final int l_garden_giving_water=0x7f070248;

        public static final int l_gift_warning=0x7f070311;

        public static final int l_go_to_minihome=0x7f070344;
        public static final int l_goback_hira=0x7f070143;
        public static final int l_goto_google_play_btn=0x7f07041d;
        public static final int l_goto_login=0x7f0701b4;
        public static final int l_goto_market=0x7f07056f;
        public static final int l_growth_power=0x7f0702c4;
        public static final int l_gumball_name=0x7f070574;
        public static final int l_harvest=0x7f0702c5;
        public static final int l_harvest_fruit=0x7f0702c7;
        public static final int l_heal_with_100_dona=0x7f0703a1;
        public static final int l_heal_with_300_dona=0x7f0703a0;
        public static final int l_health_check=0x7f0703b6;
        public static final int l_heler_list=0x7f07030e;
        public static final int l_hint=0x7f070237;
        public static final int l_income=0x7f07033e;
        public static final int l_input_follow_message=0x7f07022e;
        public static final int l_input_receiver=0x7f070305;
        public static final int l_inquiry_mail_body_colonianname_h2=0x7f0701be;
        public static final int l_inquiry_mail_body_colonianname_h3=0x7f0701bf;
        public static final int l_inquiry_mail_body_content_h4=0x7f0701c4;
        public static final int l_inquiry_mail_body_email_nonregist=0x7f0701c5;
        public static final int l_inquiry_mail_body_email_nonregist2=0x7f0701c6;
        public static final int l_inquiry_mail_body_footer=0x7f0701c8;
        public static final int l_inquiry_mail_body_receive_info=0x7f0701c7;
        public static final int l_inquiry_mail_body_header=0x7f0701bc;
        public static final int l_inquiry_mail_body_username_h1=0x7f0701bd;
        public static final int l_inquiry_mail_body_lemail_h3=0x7f0701c0;
        public static final int l_inquiry_mail_body_location=0x7f0701c1;
        public static final int l_inquiry_mail_body_language=0x7f0701c2;
        public static final int l_inquiry_mail_body_timezone=0x7f0701c3;
        public static final int l_inquiry_mail_body_openid_info=0x7f0701c9;
        public static final int l_interior_item=0x7f0702d5;
        public static final int l_invite_mail_pop_btn_1=0x7f07041f;
        public static final int l_invite_mail_pop_btn_2=0x7f070420;
        public static final int l_invite_mail_pop_title=0x7f07041e;
        public static final int l_item_coord_fail_save_title=0x7f070278;
        public static final int l_item_coord_remove_title=0x7f070279;
        public static final int l_item_coord_save_confirm_title=0x7f070277;
        public static final int l_item_coord_save_success_title=0x7f07027a;
        public static final int l_lately_complte=0x7f070238;
        public static final int l_level_max=0x7f070247;
        public static final int l_list=0x7f070480;
        public static final int l_loading=0x7f0703b4;
        public static final int l_loading_data_fail=0x7f0703ac;
        public static final int l_luckybag_buy=0x7f0703f0;
        public static final int l_luckybag_buy_fail=0x7f0703f2;
    }
}
