package com.torvivex.client.plugin.config;

public final class R {


    public static final class string {
        public static final int about_forum=0x7f050001;
        public static final int app_name=0x7f050000;
    }
    public static final class drawable {
        public static final int bbsicon=0x7f020018;
        public static final int guide_left=0x7f02007c;
        public static final int loading=0x7f0200ce;
        public static final int loading_1=0x7f0200cf;
        public static final int loading_2=0x7f0200d0;
        public static final int loading_3=0x7f0200d1;
        public static final int loading_4=0x7f0200d2;
        public static final int qrcode=0x7f02010c;
    }
}
