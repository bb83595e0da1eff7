package rallevia.viewlibrary;

public final class R{
    public static final class anim {
        public static final int slide_in_bottom 	= 0x7f050017;
        public static final int slide_out_bottom 	= 0x7f050018;
    }

    public static final class attr {
        public static final int dividerColor 		= 0x7f010101;
        public static final int gravity 			= 0x7f0100fd;
        public static final int textColorCenter 	= 0x7f010100;
        public static final int textColorOut 		= 0x7f0100ff;
        public static final int textSize 			= 0x7f0100fe;
    }

    public static final class bool {
        public static final int pickerview_customTextSize = 0x7f0a0007;
    }

    public static final class color {
        public static final int bgColor_overlay = 0x7f0c000a;
        public static final int pickerview_bg_topbar = 0x7f0c003b;
        public static final int pickerview_timebtn_nor = 0x7f0c003c;
        public static final int pickerview_timebtn_pre = 0x7f0c003d;
        public static final int pickerview_topbar_title = 0x7f0c003e;
        public static final int pickerview_wheelview_textcolor_center = 0x7f0c003f;
        public static final int pickerview_wheelview_textcolor_divider = 0x7f0c0040;
        public static final int pickerview_wheelview_textcolor_out = 0x7f0c0041;
    }

    public static final class dimen {
    	public static final int pickerview_textsize 			= 0x7f080049;
        public static final int pickerview_topbar_btn_textsize 	= 0x7f08004a;
        public static final int pickerview_topbar_height 		= 0x7f08004b;
        public static final int pickerview_topbar_paddingleft 	= 0x7f08004c;
        public static final int pickerview_topbar_paddingright 	= 0x7f08004d;
        public static final int pickerview_topbar_title_textsize= 0x7f08004e;
    }

    public static final class drawable {
        public static final int selector_pickerview_btn = 0x7f0200de;
    }

    public static final class id {

        public static final int btnCancel = 0x7f0d0116;
        public static final int btnSubmit = 0x7f0d0118;
        public static final int tvTitle = 0x7f0d0117;

        public static final int timepicker = 0x7f0d0147;
        public static final int day = 0x7f0d0149;
        public static final int min = 0x7f0d014b;
        public static final int month = 0x7f0d0148;
        public static final int hour = 0x7f0d014a;

        public static final int left = 0x7f0d0024;
        public static final int center = 0x7f0d0023;
        public static final int right = 0x7f0d0025;

        public static final int outmost_container = 0x7f0d011a;
        public static final int optionspicker = 0x7f0d0143;
        public static final int options1 = 0x7f0d0144;
        public static final int options2 = 0x7f0d0145;
        public static final int options3 = 0x7f0d0146;

        public static final int content_container = 0x7f0d011b;
        public static final int year = 0x7f0d0054;
    }

    public static final class layout {
        public static final int include_pickerview_topbar = 0x7f040052;

        public static final int pickerview_time = 0x7f040067;

        public static final int layout_basepickerview = 0x7f040054;      

        public static final int pickerview_options = 0x7f040066;
    }

    public static final class string {
    	public static final int app_name = 0x7f070011;

    	public static final int pickerview_cancel  	= 0x7f07003c;
        public static final int pickerview_day 		= 0x7f07003d;
        public static final int pickerview_hours 	= 0x7f07003e;
        public static final int pickerview_minutes 	= 0x7f07003f;
        public static final int pickerview_month 	= 0x7f070040;
        public static final int pickerview_seconds 	= 0x7f070041;
        public static final int pickerview_submit 	= 0x7f070042;
        public static final int pickerview_year 	= 0x7f070043;
    }

    /**
     * Attribute sets are containers for attributes that are attached to a single View.
     *
     * <p>The {@link #wheelview wheelview} array holds the attribute ids; the constants below
     * are its indices, usable with {@link android.content.res.TypedArray}:</p>
     * <ul>
     * <li>{@link #wheelview_gravity}</li>
     * <li>{@link #wheelview_textSize}</li>
     * <li>{@link #wheelview_textColorOut}</li>
     * <li>{@link #wheelview_textColorCenter}</li>
     * <li>{@link #wheelview_dividerColor}</li>
     * </ul>
     */
    public static final class styleable {
        // 以下styleable如果使用不当会报ArrayIndexOutOfBoundsException!
        public static final int[] wheelview = 
        {0x7f0100fd, 0x7f0100fe, 0x7f0100ff, 0x7f010100, 0x7f010101};
        public static final int wheelview_dividerColor 		= 4;
        public static final int wheelview_gravity 			= 0;
        public static final int wheelview_textColorCenter 	= 3;
        public static final int wheelview_textColorOut 		= 2;
        public static final int wheelview_textSize 			= 1;
    }
}
