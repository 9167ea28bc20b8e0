package net.welvera.archerystatsfree;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int bows=0x7f050004;
        public static final int fields=0x7f050006;
        public static final int grpby=0x7f050008;
        public static final int ranges=0x7f050000;
        public static final int src_bows=0x7f050005;
        public static final int src_fields=0x7f050007;
        public static final int src_ranges=0x7f050001;
        public static final int src_types=0x7f050003;
        public static final int types=0x7f050002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int archery_icon=0x7f020000;
        public static final int border=0x7f020001;
        /**  The application icons  */
        public static final int ic_launcher=0x7f020002;
        public static final int icon_add=0x7f020003;
        public static final int icon_black=0x7f020004;
        public static final int icon_blue=0x7f020005;
        public static final int icon_delete=0x7f020006;
        public static final int icon_exit=0x7f020007;
        public static final int icon_info=0x7f020008;
        public static final int icon_rateme=0x7f020009;
        public static final int icon_red=0x7f02000a;
        public static final int icon_settings=0x7f02000b;
        public static final int icon_stats=0x7f02000c;
        public static final int icon_transparent=0x7f02000d;
        public static final int icon_white=0x7f02000e;
        public static final int icon_yellow=0x7f02000f;
        public static final int share_icon=0x7f020010;
        public static final int target=0x7f020011;
        public static final int target_co=0x7f020012;
        public static final int target_hf=0x7f020013;
        public static final int target_lv=0x7f020014;
    }
    public static final class id {
        public static final int ImageButton1=0x7f080020;
        public static final int LinearLayout1=0x7f08003f;
        public static final int RelativeLayout1=0x7f080033;
        public static final int abForwardHoloLight=0x7f08002c;
        public static final int abShare=0x7f08001d;
        public static final int adLayout=0x7f08001c;
        public static final int avg=0x7f080018;
        public static final int backup=0x7f080003;
        public static final int bow=0x7f080027;
        public static final int cancel=0x7f08002b;
        public static final int date=0x7f080024;
        public static final int dbconnect=0x7f080031;
        public static final int description=0x7f080023;
        public static final int exit=0x7f080032;
        public static final int exportall=0x7f08002e;
        public static final int field=0x7f080026;
        public static final int grpby=0x7f08003d;
        public static final int icon=0x7f080038;
        public static final int imageView1=0x7f080006;
        public static final int linearLayout1=0x7f080007;
        public static final int linearLayout2=0x7f08000f;
        public static final int link_button=0x7f080001;
        public static final int listView1=0x7f08000e;
        public static final int main=0x7f080039;
        public static final int mnu_info=0x7f08001e;
        public static final int mnu_pdf=0x7f08001f;
        public static final int n=0x7f080014;
        public static final int nx=0x7f080037;
        public static final int ok=0x7f08002a;
        public static final int place=0x7f080029;
        public static final int preview=0x7f08001a;
        public static final int radio0=0x7f080011;
        public static final int radio1=0x7f080012;
        public static final int radio2=0x7f080013;
        public static final int radioGroup1=0x7f080010;
        public static final int range=0x7f080028;
        public static final int rateme=0x7f08002f;
        public static final int restore=0x7f080004;
        public static final int sessions_detail=0x7f080022;
        public static final int sessions_detail_container=0x7f080005;
        public static final int sessions_list=0x7f08001b;
        public static final int settings=0x7f080030;
        public static final int since=0x7f08003a;
        public static final int stats=0x7f08002d;
        public static final int test_output=0x7f080002;
        public static final int textView1=0x7f080000;
        public static final int textView2=0x7f080021;
        public static final int textView3=0x7f08003b;
        public static final int to=0x7f08003c;
        public static final int total=0x7f08003e;
        public static final int ttavg=0x7f08000c;
        public static final int ttn=0x7f080008;
        public static final int ttv1=0x7f080009;
        public static final int ttv2=0x7f08000a;
        public static final int ttv3=0x7f08000b;
        public static final int ttvt=0x7f08000d;
        public static final int tv_date=0x7f080035;
        public static final int tv_pts=0x7f080034;
        public static final int tv_text=0x7f080036;
        public static final int type=0x7f080025;
        public static final int v1=0x7f080015;
        public static final int v2=0x7f080016;
        public static final int v3=0x7f080017;
        public static final int vt=0x7f080019;
    }
    public static final class integer {
        public static final int free_limit_value=0x7f060000;
    }
    public static final class layout {
        public static final int activity_dropbox_connect=0x7f030000;
        public static final int activity_sessions_detail=0x7f030001;
        public static final int activity_sessions_detail_landscape=0x7f030002;
        public static final int activity_sessions_detail_old=0x7f030003;
        /** the activities  */
        public static final int activity_sessions_list=0x7f030004;
        public static final int activity_sessions_twopane=0x7f030005;
        public static final int details_actions=0x7f030006;
        public static final int empty_alert=0x7f030007;
        public static final int fragment_sessions_detail=0x7f030008;
        public static final int session_info=0x7f030009;
        /**  Action bar action items  */
        public static final int sessions_actions=0x7f03000a;
        /**  Adapters layout  */
        public static final int sessions_item=0x7f03000b;
        public static final int sessions_item_dark=0x7f03000c;
        public static final int stats=0x7f03000d;
        public static final int volley_item=0x7f03000e;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int avg=0x7f040011;
        public static final int backup=0x7f04002b;
        public static final int backup_ok=0x7f04002f;
        public static final int black=0x7f04000f;
        public static final int bow=0x7f04000d;
        public static final int crash_toast_text=0x7f040023;
        public static final int dark_style=0x7f040029;
        public static final int dark_style_description=0x7f04002a;
        public static final int ddmmyyyy=0x7f040004;
        public static final int description=0x7f040006;
        public static final int dropbox_description=0x7f04002e;
        public static final int editsession=0x7f040017;
        public static final int empty=0x7f04000b;
        public static final int empty_alert=0x7f04001c;
        public static final int empty_alert1=0x7f04001d;
        public static final int empty_alert2=0x7f04001b;
        public static final int exit=0x7f04001f;
        public static final int export=0x7f040021;
        public static final int exportall=0x7f040022;
        public static final int field=0x7f04000e;
        public static final int free_limit_function=0x7f040032;
        public static final int free_limit_reached=0x7f040031;
        public static final int groupby=0x7f040024;
        public static final int link_button=0x7f04002d;
        public static final int n1=0x7f040007;
        public static final int n2=0x7f040008;
        public static final int n3=0x7f040009;
        public static final int n99=0x7f04001a;
        public static final int narrows=0x7f040027;
        public static final int newsession=0x7f040016;
        public static final int nnnn=0x7f040010;
        public static final int no=0x7f040015;
        public static final int place=0x7f04000a;
        public static final int pts=0x7f040005;
        public static final int range=0x7f04000c;
        public static final int rateme=0x7f040020;
        public static final int remove=0x7f04001e;
        public static final int restore=0x7f04002c;
        public static final int restore_ok=0x7f040030;
        public static final int settings=0x7f040028;
        public static final int since=0x7f040025;
        public static final int target=0x7f040003;
        /**  sessions list and details strings  */
        public static final int title_sessions_detail=0x7f040001;
        public static final int title_sessions_list=0x7f040002;
        public static final int to=0x7f040026;
        public static final int tot=0x7f040012;
        public static final int wantdelete=0x7f040013;
        public static final int wantdeletevolley=0x7f040019;
        public static final int wantsavevolley=0x7f040018;
        public static final int yes=0x7f040014;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
        public static final int AppThemeDark=0x7f070001;
    }
}
