package com.mirivan.android.cst;

public final class R {
    public static final class xml {
        public static final int cst_feed=0x7f030000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int cst_continue_button_image=0x7f020000;
        public static final int cst_default_background_image=0x7f020001;
        public static final int cst_ifyoulike_text=0x7f020002;
        public static final int cst_image1=0x7f020003;
        public static final int cst_image2=0x7f020004;
        public static final int cst_image3=0x7f020005;
        public static final int cst_image4=0x7f020006;
        public static final int cst_image5=0x7f020007;
        public static final int cst_image6=0x7f020008;
        public static final int cst_image7=0x7f020009;
        public static final int cst_image8=0x7f02000a;
        public static final int cst_image9=0x7f02000b;
        public static final int cst_more_button=0x7f02000c;
        public static final int cst_ticker_background=0x7f02000d;
        public static final int cst_web_button=0x7f02000e;
        public static final int icon=0x7f02000f;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int flurry_key=0x7f040005;
        public static final int hello=0x7f040000;
        public static final int hint_message=0x7f040004;
        public static final int image_call=0x7f040007;
        public static final int item_details_button_text=0x7f040003;
        public static final int link_call=0x7f040006;
        public static final int wap_button_text=0x7f040002;
    }
    public static final class style {
        public static final int DialogButtonText=0x7f050004;
        public static final int DialogText=0x7f050003;
        public static final int GalleryItemLandscapeLabel=0x7f050001;
        public static final int GalleryItemPortraitLabel=0x7f050000;
        public static final int IfYouLikeText=0x7f050006;
        public static final int TickerText=0x7f050002;
        public static final int ToastText=0x7f050005;
        public static final int UpdateBannersCacheButtonText=0x7f050007;
    }
}
