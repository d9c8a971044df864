package com.ixmelor.volam.gamevolam;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        /**  Application theme. */
        public static final int AppTheme=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class layout {
        public static final int absolutelayout=0x7f030000;
        public static final int commandarea=0x7f030001;
        public static final int linearlayout=0x7f030002;
        public static final int main=0x7f030003;
        public static final int midpform=0x7f030004;
        public static final int midplist=0x7f030005;
        public static final int midpstringitem=0x7f030006;
        public static final int scrollview=0x7f030007;
        public static final int splash=0x7f030008;
        public static final int textviewcontent=0x7f030009;
    }
    public static final class id {
        public static final int midpform=0x7f060000;
        public static final int midplist=0x7f060001;
        public static final int midpstringitem=0x7f060002;
        public static final int midpstringitem_label=0x7f060003;
        public static final int midpstringitem_value=0x7f060004;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class attr {
    }
}
