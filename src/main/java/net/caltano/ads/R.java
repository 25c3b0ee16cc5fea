package net.caltano.ads;

public final class R {
    private R() {

    }

    public static final class ResourceIds {
        public static final int dialog_btn_left = 0x7f0c000f;
        public static final int dialog_btn_rigth = 0x7f0c0011;
        public static final int ic_launcher = 0x7f0c0033;
        public static final int ic_logo_ad_def = 0x7f0c0035;
    }
}
