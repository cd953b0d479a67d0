package ro.daltero.radio;

public final class R {
    private R() {}

    public static final class style {
        public static int AppTheme = 2131361792;
        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        private mipmap() {}
    }

    public static final class drawable {
        public static int banat_link = 2130968576;
        public static int crisami = 2130968577;
        public static int dance_fm = 2130968578;
        public static int dance_wave = 2130968579;
        public static int digi_fm = 2130968580;
        public static int disco_mix = 2130968581;
        public static int europa_fm = 2130968582;
        public static int fm_radio_manele = 2130968583;
        public static int gold_fm = 2130968584;
        public static int house_music_radio = 2130968585;
        public static int itsy_bitsy = 2130968586;
        public static int kiss_fm = 2130968587;
        public static int magic_fm = 2130968588;
        public static int national_fm = 2130968665;
        public static int nostalgia_radio = 2130968666;
        public static int oldies_liberty = 2130968679;
        public static int play_90s = 2130968680;
        public static int profm = 2130968681;
        public static int radio_brasov = 2130968682;
        public static int radio_cafe = 2130968683;
        public static int radio_energy_fm = 2130968684;
        public static int radio_guerrilla = 2130968685;
        public static int radio_impuls = 2130968686;
        public static int radio_oltenia = 2130968687;
        public static int radio_targu_jiu = 2130968688;
        public static int radio_zu = 2130968689;
        public static int rock_fm = 2130968690;
        public static int rra = 2130968691;
        public static int virgin_radio = 2130968692;
        public static int west_city = 2130968693;

        private drawable() {}
    }
}
