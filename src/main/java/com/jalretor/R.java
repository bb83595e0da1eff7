package com.jalretor;

public final class R {

	public static final class attr {
		
		public static final int rippleSpeed = 0x7f01002f;
		
		public static final int showNumberIndicator = 0x7f010030;
		
		public static final int max = 0x7f010031;
		
		public static final int min = 0x7f010032;
		
		public static final int value = 0x7f010033;
		
		public static final int progress = 0x7f010034;
		
		public static final int ringWidth = 0x7f010035;
		
		public static final int check = 0x7f010036;
		
		public static final int checkBoxSize = 0x7f010037;
		
		public static final int thumbSize = 0x7f010038;
		
		public static final int iconDrawable = 0x7f010039;
		
		public static final int iconSize = 0x7f01003a;
		
		public static final int animate = 0x7f01003b;
		
		public static final int rippleBorderRadius = 0x7f01003c;
		
		public static final int clickAfterRipple = 0x7f01003d;
		
		public static final int leftName = 0x7f010046;
		
		public static final int rightIcon = 0x7f010047;
		
		public static final int isPassword = 0x7f010048;
		
		public static final int minWidth = 0x7f010070;
		
		public static final int maxWidth = 0x7f010071;
		
		public static final int penColor = 0x7f010072;
		
		public static final int velocityFilterWeight = 0x7f010073;
		
		public static final int layout_widthPercent = 0x7f010052;
		
		public static final int layout_heightPercent = 0x7f010053;
		
		public static final int layout_marginPercent = 0x7f010054;
		
		public static final int layout_marginLeftPercent = 0x7f010055;
		
		public static final int layout_marginTopPercent = 0x7f010056;
		
		public static final int layout_marginRightPercent = 0x7f010057;
		
		public static final int layout_marginBottomPercent = 0x7f010058;
		
		public static final int layout_marginStartPercent = 0x7f010059;
		
		public static final int layout_marginEndPercent = 0x7f01005a;
		
		public static final int normalBg = 0x7f0100f9;
		
		public static final int pressBg = 0x7f0100fa;
		
		public static final int normalIcon = 0x7f0100fb;
		
		public static final int pressIcon = 0x7f0100fc;
	}
	public static final class color {
		
		public static final int green = 0x7f0c002f;
		
		public static final int thumbColor = 0x7f0c0054;
	}
	public static final class drawable {
		
		
		public static final int sprite_check = 0x7f0200e4;
		
		public static final int background_button = 0x7f020044;
		
		public static final int background_button_float = 0x7f020045;
		
		public static final int background_button_rectangle = 0x7f020046;
		
		public static final int background_checkbox_check = 0x7f020048;
		
		public static final int background_checkbox_uncheck = 0x7f020049;
		
		public static final int background_checkbox = 0x7f020047;
		
		public static final int background_progress = 0x7f02004a;
		
		public static final int background_switch_ball_uncheck = 0x7f02004b;
		
		public static final int background_transparent = 0x7f02004c;
		
		public static final int bg_edittext_normal = 0x7f020050;
		
		public static final int check_in = 0x7f020059;
		
		public static final int check_out = 0x7f02005a;
		
		public static final int checkbox_bg = 0x7f02005b;
		
		public static final int dialog_background = 0x7f02006a;
		
		public static final int float_button1_shadowp = 0x7f020081;
		
		public static final int float_button_shadow1 = 0x7f020082;
		
		public static final int ic_action_new = 0x7f02008b;
		
		public static final int ic_launcher = 0x7f02008c;
		
		public static final int ic_next = 0x7f02008d;
		
		public static final int ic_reloj_max = 0x7f02008e;
		
		public static final int icn_button = 0x7f020090;
		
		public static final int icn_progress = 0x7f020091;
		
		public static final int icn_select_color = 0x7f020092;
		
		public static final int icn_switch = 0x7f020093;
		
		public static final int shadow_down = 0x7f0200e0;
		
		public static final int shadow_right = 0x7f0200e2;
		
	}
	public static final class id {
		
		
		public static final int content = 0x7f0d0078;
		
		public static final int text = 0x7f0d00df;
		
		public static final int img = 0x7f0d00e0;
		
		public static final int edit = 0x7f0d0063;
		
		public static final int number_indicator_spinner_content = 0x7f0d012f;
		
		public static final int name = 0x7f0d0087;
		
		public static final int title = 0x7f0d002f;
		
		public static final int icon = 0x7f0d002e;
		
		public static final int icon_right = 0x7f0d0119;
		
		public static final int left_icon = 0x7f0d011c;
		
		public static final int right_icon = 0x7f0d011d;
		
		public static final int green = 0x7f0d00d5;
		
		public static final int red = 0x7f0d00d4;
		
		public static final int blue = 0x7f0d00d6;
		
		public static final int rootSelector = 0x7f0d00d1;
		
		public static final int contentSelector = 0x7f0d00d2;
		
		public static final int viewColor = 0x7f0d00d3;
		
		public static final int shape_bacground = 0x7f0d0163;
		
		public static final int contentDialog = 0x7f0d00d8;
		
		public static final int message = 0x7f0d00da;
		
		public static final int message_scrollView = 0x7f0d00d9;
		
		public static final int dialog_rootView = 0x7f0d00d7;
		
		public static final int button_cancel = 0x7f0d00db;
		
		public static final int button_accept = 0x7f0d00dc;
		
		public static final int btn = 0x7f0d0112;
		
		public static final int buttonflat = 0x7f0d015b;
		
		public static final int snackbar = 0x7f0d015a;
		
		public static final int pager = 0x7f0d015d;
		
		public static final int progressBarCircularIndetermininate = 0x7f0d014c;
		
	}
	public static final class string {
		
		
		public static final int app_name = 0x7f070011;
		
	}
	public static final class layout {
		
		
		public static final int color_selector = 0x7f04003f;
		
		public static final int edit_view_layout = 0x7f040042;
		
		public static final int icon_text_btn = 0x7f04004f;
		
		public static final int list_item1_layout = 0x7f040055;
		
		public static final int snackbar = 0x7f040072;
		
		public static final int dialog = 0x7f040040;
		
		public static final int viewpager_frament = 0x7f040078;
		
		public static final int number_indicator_spinner = 0x7f040060;
		
		public static final int progress_dialog = 0x7f040068;
		
		public static final int item2 = 0x7f040053;
		
	}
	public static final class styleable {
		
		/**
		 * Attributes that can be used with a CustomAttributes.
		 * @see #CustomAttributes_animate
		 * @see #CustomAttributes_check
		 * @see #CustomAttributes_checkBoxSize
		 * @see #CustomAttributes_clickAfterRipple
		 * @see #CustomAttributes_iconDrawable
		 * @see #CustomAttributes_iconSize
		 * @see #CustomAttributes_max
		 * @see #CustomAttributes_min
		 * @see #CustomAttributes_progress
		 * @see #CustomAttributes_ringWidth
		 * @see #CustomAttributes_rippleBorderRadius
		 * @see #CustomAttributes_rippleSpeed
		 * @see #CustomAttributes_showNumberIndicator
		 * @see #CustomAttributes_thumbSize
		 * @see #CustomAttributes_value
		 */
		public static final int[] CustomAttributes = {
			0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
			0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036,
			0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a,
			0x7f01003b, 0x7f01003c, 0x7f01003d
		};
		
		/**
		 * animate
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_animate
		 */
		public static final int CustomAttributes_animate = 12;
		
		/**
		 * check
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_check
		 */
		public static final int CustomAttributes_check = 7;
		
		/**
		 * checkBoxSize
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_checkBoxSize
		 */
		public static final int CustomAttributes_checkBoxSize = 8;
		
		/**
		 * clickAfterRipple
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_clickAfterRipple
		 */
		public static final int CustomAttributes_clickAfterRipple = 14;
		
		/**
		 * iconDrawable
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_iconDrawable
		 */
		public static final int CustomAttributes_iconDrawable = 10;
		
		/**
		 * iconSize
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_iconSize
		 */
		public static final int CustomAttributes_iconSize = 11;
		
		/**
		 * max
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_max
		 */
		public static final int CustomAttributes_max = 2;
		
		/**
		 * min
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_min
		 */
		public static final int CustomAttributes_min = 3;
		
		/**
		 * progress
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_progress
		 */
		public static final int CustomAttributes_progress = 5;
		
		/**
		 * ringWidth
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_ringWidth
		 */
		public static final int CustomAttributes_ringWidth = 6;
		
		/**
		 * rippleBorderRadius
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_rippleBorderRadius
		 */
		public static final int CustomAttributes_rippleBorderRadius = 13;
		
		/**
		 * rippleSpeed
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_rippleSpeed
		 */
		public static final int CustomAttributes_rippleSpeed = 0;
		
		/**
		 * showNumberIndicator
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_showNumberIndicator
		 */
		public static final int CustomAttributes_showNumberIndicator = 1;
		
		/**
		 * thumbSize
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_thumbSize
		 */
		public static final int CustomAttributes_thumbSize = 9;
		
		/**
		 * value
		 * 
		 * @attr ref com.jalretor.R.styleable#CustomAttributes_value
		 */
		public static final int CustomAttributes_value = 4;
		
		/**
		 * Attributes that can be used with a Item2_style.
		 * @see #Item2_style_isPassword
		 * @see #Item2_style_leftName
		 * @see #Item2_style_rightIcon
		 */
		public static final int[] Item2_style = {
			0x7f010046, 0x7f010047, 0x7f010048
		};
		
		/**
		 * isPassword
		 * 
		 * @attr ref com.jalretor.R.styleable#Item2_style_isPassword
		 */
		public static final int Item2_style_isPassword = 2;
		
		/**
		 * leftName
		 * 
		 * @attr ref com.jalretor.R.styleable#Item2_style_leftName
		 */
		public static final int Item2_style_leftName = 0;
		
		/**
		 * rightIcon
		 * 
		 * @attr ref com.jalretor.R.styleable#Item2_style_rightIcon
		 */
		public static final int Item2_style_rightIcon = 1;
		
		/**
		 * Attributes that can be used with a PercentLayout_Layout.
		 * @see #PercentLayout_Layout_layout_heightPercent
		 * @see #PercentLayout_Layout_layout_marginBottomPercent
		 * @see #PercentLayout_Layout_layout_marginEndPercent
		 * @see #PercentLayout_Layout_layout_marginLeftPercent
		 * @see #PercentLayout_Layout_layout_marginPercent
		 * @see #PercentLayout_Layout_layout_marginRightPercent
		 * @see #PercentLayout_Layout_layout_marginStartPercent
		 * @see #PercentLayout_Layout_layout_marginTopPercent
		 * @see #PercentLayout_Layout_layout_widthPercent
		 */
		public static final int[] PercentLayout_Layout = {
			0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055,
			0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059,
			0x7f01005a
		};
		
		/**
		 * layout_heightPercent
		 * 
		 * @attr ref com.jalretor.R.styleable#PercentLayout_Layout_layout_heightPercent
		 */
		public static final int PercentLayout_Layout_layout_heightPercent = 1;
		
		/**
		 * layout_marginBottomPercent
		 * 
		 * @attr ref com.jalretor.R.styleable#PercentLayout_Layout_layout_marginBottomPercent
		 */
		public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
		
		/**
		 * layout_marginEndPercent
		 * 
		 * @attr ref com.jalretor.R.styleable#PercentLayout_Layout_layout_marginEndPercent
		 */
		public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
		
		/**
		 * layout_marginLeftPercent
		 * 
		 * @attr ref com.jalretor.R.styleable#PercentLayout_Layout_layout_marginLeftPercent
		 */
		public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
		
		/**
		 * layout_marginPercent
		 * 
		 * @attr ref com.jalretor.R.styleable#PercentLayout_Layout_layout_marginPercent
		 */
		public static final int PercentLayout_Layout_layout_marginPercent = 2;
		
		/**
		 * layout_marginRightPercent
		 * 
		 * @attr ref com.jalretor.R.styleable#PercentLayout_Layout_layout_marginRightPercent
		 */
		public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
		
		/**
		 * layout_marginStartPercent
		 * 
		 * @attr ref com.jalretor.R.styleable#PercentLayout_Layout_layout_marginStartPercent
		 */
		public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
		
		/**
		 * layout_marginTopPercent
		 * 
		 * @attr ref com.jalretor.R.styleable#PercentLayout_Layout_layout_marginTopPercent
		 */
		public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
		
		/**
		 * layout_widthPercent
		 * 
		 * @attr ref com.jalretor.R.styleable#PercentLayout_Layout_layout_widthPercent
		 */
		public static final int PercentLayout_Layout_layout_widthPercent = 0;
		
		/**
		 * Attributes that can be used with a SignaturePad.
		 * @see #SignaturePad_maxWidth
		 * @see #SignaturePad_minWidth
		 * @see #SignaturePad_penColor
		 * @see #SignaturePad_velocityFilterWeight
		 */
		public static final int[] SignaturePad = {
			0x7f010070, 0x7f010071, 0x7f010072, 0x7f010073
		};
		
		/**
		 * maxWidth
		 * 
		 * @attr ref com.jalretor.R.styleable#SignaturePad_maxWidth
		 */
		public static final int SignaturePad_maxWidth = 1;
		
		/**
		 * minWidth
		 * 
		 * @attr ref com.jalretor.R.styleable#SignaturePad_minWidth
		 */
		public static final int SignaturePad_minWidth = 0;
		
		/**
		 * penColor
		 * 
		 * @attr ref com.jalretor.R.styleable#SignaturePad_penColor
		 */
		public static final int SignaturePad_penColor = 2;
		
		/**
		 * velocityFilterWeight
		 * 
		 * @attr ref com.jalretor.R.styleable#SignaturePad_velocityFilterWeight
		 */
		public static final int SignaturePad_velocityFilterWeight = 3;
		
		/**
		 * Attributes that can be used with a popupbtn.
		 * @see #popupbtn_normalBg
		 * @see #popupbtn_normalIcon
		 * @see #popupbtn_pressBg
		 * @see #popupbtn_pressIcon
		 */
		public static final int[] popupbtn = {
			0x7f0100f9, 0x7f0100fa, 0x7f0100fb, 0x7f0100fc
		};
		
		/**
		 * normalBg
		 * 
		 * @attr ref com.jalretor.R.styleable#popupbtn_normalBg
		 */
		public static final int popupbtn_normalBg = 0;
		
		/**
		 * normalIcon
		 * 
		 * @attr ref com.jalretor.R.styleable#popupbtn_normalIcon
		 */
		public static final int popupbtn_normalIcon = 2;
		
		/**
		 * pressBg
		 * 
		 * @attr ref com.jalretor.R.styleable#popupbtn_pressBg
		 */
		public static final int popupbtn_pressBg = 1;
		
		/**
		 * pressIcon
		 * 
		 * @attr ref com.jalretor.R.styleable#popupbtn_pressIcon
		 */
		public static final int popupbtn_pressIcon = 3;
	}
	public static final class anim {
		
		public static final int dialog_main_show_amination = 0x7f050011;
		
		public static final int anim_in_left = 0x7f05000b;
		
		public static final int anim_in_rirht = 0x7f05000c;
		
		public static final int anim_out_left = 0x7f05000e;
		
		public static final int anim_out_right = 0x7f05000f;
		
		public static final int progress_indeterminate_animation = 0x7f050016;
		
		public static final int snackbar_hide_animation = 0x7f050019;
		
		public static final int snackbar_show_animation = 0x7f05001a;
		
		public static final int dialog_main_hide_amination = 0x7f050010;
		
		public static final int dialog_root_hide_amin = 0x7f050012;
		
		public static final int dialog_root_show_amin = 0x7f050013;
		
	}
	public static final class style {
		
		public static final int view_30 = 0x7f09015f;
		
	}
}
