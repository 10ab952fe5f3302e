package com.garrero.luckyplay;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}
    public static final class bool {
        
        private bool() {}
        public static int fb_hybrid_app_events=2130968581;
    }
    public static final class color {
        
        private color() {}
        public static int cdv_splashscreen_background=2131034161;
    }
    public static final class drawable {
        
        private drawable() {}
        public static int ic_cdv_splashscreen=2131165319;
    }
    public static final class layout {
        
        private layout() {}
        public static int activity_splash_screen=2131427356;
    }
    public static final class mipmap {
        
        private mipmap() {}
        public static int ic_launcher=2131558400;
        public static int splash=2131558401;
    }
    public static final class string {
        
        private string() {}
        public static int activity_name=2131689499;
        public static int app_name=2131689501;
        public static int billing_key_param=2131689502;
        public static int fb_app_id=2131689548;
        public static int fb_app_name=2131689549;
        public static int launcher_name=2131689550;
        public static int swrve_app_id=2131689579;
        public static int uri_scheme=2131689580;
    }
    public static final class style {
        
        private style() {}
        public static int Theme_App_SplashScreen=2131755291;
    }
    public static final class xml {
        
        private xml() {}
        public static int config=2131886081;
        public static int localnotification_provider_paths=2131886083;
        public static int network_security_config=2131886084;
    }
}
