package com.torrivo.mycar;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int acc=0x7f020000;
        public static final int bck=0x7f020001;
        public static final int black=0x7f020002;
        public static final int border=0x7f020003;
        public static final int butt=0x7f020004;
        public static final int dr=0x7f020005;
        public static final int drr=0x7f020006;
        public static final int home=0x7f020007;
        public static final int home_icon=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int kia1=0x7f02000a;
        public static final int kia2=0x7f02000b;
        public static final int kia3=0x7f02000c;
        public static final int kia4=0x7f02000d;
        public static final int kia_forte=0x7f02000e;
        public static final int kiaall=0x7f02000f;
        public static final int kiafl=0x7f020010;
        public static final int kial=0x7f020011;
        public static final int kialh=0x7f020012;
        public static final int kiawa=0x7f020013;
        public static final int kiawb=0x7f020014;
        public static final int kiawind=0x7f020015;
        public static final int kiawinn=0x7f020016;
        public static final int lock=0x7f020017;
        public static final int locked=0x7f020018;
        public static final int loo=0x7f020019;
        public static final int media=0x7f02001a;
        public static final int start=0x7f02001b;
        public static final int stoppp=0x7f02001c;
        public static final int unlock=0x7f02001d;
    }
    public static final class id {
        public static final int Button02=0x7f080013;
        public static final int Button03=0x7f080014;
        public static final int CheckedTextView01=0x7f08000a;
        public static final int CheckedTextView02=0x7f08000b;
        public static final int CheckedTextView03=0x7f08000c;
        public static final int CheckedTextView04=0x7f08000d;
        public static final int FrameLayout1=0x7f080024;
        public static final int GIR=0x7f080020;
        public static final int LinearLayout1=0x7f080011;
        public static final int LinearLayout11=0x7f080029;
        public static final int LockLayout1=0x7f08001a;
        public static final int RelativeLayout001=0x7f080015;
        public static final int RelativeLayout1=0x7f080000;
        public static final int action_settings=0x7f08002c;
        public static final int bcover=0x7f080027;
        public static final int body=0x7f080025;
        public static final int checkedTextView1=0x7f080009;
        public static final int cll=0x7f08001d;
        public static final int gett=0x7f080021;
        public static final int home=0x7f08001f;
        public static final int include1=0x7f080002;
        public static final int ir=0x7f080022;
        public static final int lc=0x7f08001e;
        public static final int lightSwitch=0x7f080010;
        public static final int linear2=0x7f080017;
        public static final int linearLayout2=0x7f08000f;
        public static final int llight=0x7f08000e;
        public static final int llock=0x7f080016;
        public static final int lock01=0x7f08001b;
        public static final int lockSwitch=0x7f080019;
        public static final int lockT=0x7f080018;
        public static final int scrollView1=0x7f080023;
        public static final int ss=0x7f080003;
        public static final int tab1=0x7f080005;
        public static final int tab2=0x7f080006;
        public static final int tab3=0x7f080007;
        public static final int tabhost=0x7f080004;
        public static final int textView1=0x7f080008;
        public static final int toggleButton1=0x7f080012;
        public static final int unlock=0x7f08001c;
        public static final int viewFlipper1=0x7f080001;
        public static final int win1=0x7f080028;
        public static final int winDOWN=0x7f08002b;
        public static final int winUP=0x7f08002a;
        public static final int window=0x7f080026;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int lights=0x7f030001;
        public static final int locking=0x7f030002;
        public static final int options=0x7f030003;
        public static final int window=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
