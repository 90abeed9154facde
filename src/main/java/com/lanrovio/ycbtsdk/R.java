package com.lanrovio.ycbtsdk;

public final class R {
    private R() {}
    public static final class raw {
        public static final int night_15689745621 = 0x7f0b0000;
    }

    public static final class string {
        public static final int app_name = 0x7f0c002c;
    }
    public static final class xml {
        public static final int network_security_config = 0x7f0f0000;
    }
}
