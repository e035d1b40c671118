package com.gardatix.dirtysexjokes;

public final class R {
    public static final class array {
        public static final int facts_array=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int dsquizicon=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int icon_arrowleft=0x7f020003;
        public static final int icon_arrowright=0x7f020004;
        public static final int icon_facebook=0x7f020005;
        public static final int icon_letter=0x7f020006;
    }
    public static final class id {
        public static final int admobView=0x7f070004;
        public static final int bttn_fbsharebtn=0x7f070007;
        public static final int bttn_nextquotebtn=0x7f070009;
        public static final int bttn_prevquotebtn=0x7f070006;
        public static final int bttn_sharebtn=0x7f070008;
        public static final int layout_root=0x7f07000b;
        public static final int mobFoxView=0x7f070003;
        public static final int quizad_image=0x7f07000c;
        public static final int quizad_no=0x7f07000f;
        public static final int quizad_ok=0x7f07000e;
        public static final int quizad_text=0x7f07000d;
        public static final int txtvw_quote=0x7f07000a;
        public static final int vw_admobcontainer=0x7f070002;
        public static final int vw_adview=0x7f070001;
        public static final int vw_maincontainer=0x7f070000;
        public static final int vw_navi=0x7f070005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int sexquizaddialog=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int duplicatemsg=0x7f050003;
        public static final int notauthorized=0x7f050002;
        public static final int publishsuccessful=0x7f050001;
    }
    public static final class style {
        public static final int AudioFileInfoOverlayText=0x7f060000;
    }
}
