package tube.BarbieTube;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int home=0x7f020000;
        public static final int ic_bestado=0x7f020001;
        public static final int ic_bsubrayado=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int market=0x7f020004;
        public static final int menu=0x7f020005;
        public static final int quit=0x7f020006;
        public static final int share=0x7f020007;
    }
    public static final class id {
        public static final int ButtonMenu=0x7f060000;
        public static final int ButtonShare=0x7f060001;
        public static final int google=0x7f060007;
        public static final int home=0x7f060005;
        public static final int imageButton2=0x7f060002;
        public static final int quit=0x7f060006;
        public static final int webview01=0x7f060003;
        public static final int webview02=0x7f060004;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int menu_abajo=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
