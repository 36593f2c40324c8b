package org.bratafen.MeditationWords;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int speed_id=0x7f070000;
        public static final int speed_value=0x7f070001;
        public static final int timer_interval_id=0x7f070002;
        public static final int timer_interval_value=0x7f070003;
        public static final int tts_speed_id=0x7f070006;
        public static final int tts_speed_value=0x7f070007;
        public static final int tts_voices_id=0x7f070004;
        public static final int tts_voices_value=0x7f070005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int kiva=0x7f020002;
    }
    public static final class id {
        public static final int about_layout=0x7f080000;
        public static final int about_text=0x7f080002;
        public static final int app_intro_text=0x7f08000a;
        public static final int bell_during_words_checkbox=0x7f08000e;
        public static final int button1=0x7f080007;
        public static final int button2=0x7f080008;
        public static final int container2=0x7f080006;
        public static final int display_text_bottom=0x7f080004;
        public static final int display_text_top=0x7f080003;
        public static final int ocean_waves_checkbox=0x7f080012;
        public static final int repeat_words_check=0x7f080013;
        public static final int select_timer_spinner=0x7f080010;
        public static final int select_words_spinner=0x7f08000d;
        public static final int settings_button=0x7f080011;
        public static final int start_button=0x7f08000c;
        public static final int start_view=0x7f080009;
        public static final int text=0x7f080005;
        public static final int text1=0x7f080001;
        public static final int timer_button=0x7f08000f;
        public static final int timer_value_widget=0x7f08000b;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int animation=0x7f030001;
        public static final int eula=0x7f030002;
        public static final int start=0x7f030003;
    }
    public static final class raw {
        public static final int ocean_white_noise_short_loud=0x7f050000;
        public static final int zen_gong=0x7f050001;
    }
    public static final class string {
        public static final int NOTE_CONTENT_KEY=0x7f06002d;
        public static final int NOTE_PICK_KEY=0x7f06002c;
        public static final int NOTE_PICK_NAME=0x7f06002b;
        public static final int SIMPLE_BREATHING_KEY=0x7f06002e;
        public static final int about_content=0x7f060004;
        public static final int about_title=0x7f060003;
        public static final int and_bell_timer=0x7f06000f;
        public static final int app_name=0x7f060000;
        public static final int app_subtitle=0x7f060001;
        public static final int breathing_pref_summary=0x7f060020;
        public static final int breathing_pref_title=0x7f06001f;
        public static final int breathing_speed_pref=0x7f060013;
        public static final int button_menu=0x7f06000b;
        public static final int button_start_timer=0x7f06000c;
        public static final int button_stop_timer=0x7f06000d;
        public static final int check_ocean_waves=0x7f060011;
        public static final int check_repeat_words=0x7f060010;
        public static final int choose_custom_note_pref=0x7f06001a;
        public static final int eula_accept=0x7f060028;
        public static final int eula_content=0x7f06002a;
        public static final int eula_refuse=0x7f060029;
        public static final int eula_title=0x7f060027;
        public static final int loan_url=0x7f060002;
        public static final int meditation_text_pref=0x7f060012;
        public static final int menu_about=0x7f060007;
        public static final int menu_begin=0x7f060006;
        public static final int menu_loans=0x7f060008;
        public static final int menu_prefs=0x7f06000a;
        public static final int menu_toggle_sound=0x7f060009;
        public static final int simple_breathing=0x7f06002f;
        public static final int test=0x7f060005;
        public static final int timer_interval_pref=0x7f060014;
        public static final int timer_interval_pref_summary=0x7f060022;
        public static final int timer_interval_pref_title=0x7f060021;
        public static final int timer_value_widget=0x7f06000e;
        public static final int toggle_audio_pref=0x7f060015;
        public static final int toggle_keep_screen_on_during_bell_pref=0x7f060019;
        public static final int toggle_loop_words_pref=0x7f060018;
        public static final int toggle_timer_during_words_pref=0x7f060016;
        public static final int toggle_yellow_in_breath_pref=0x7f060017;
        public static final int tts_pref_category=0x7f06001e;
        public static final int tts_speed_pref=0x7f06001d;
        public static final int tts_speed_pref_summary=0x7f060026;
        public static final int tts_speed_pref_title=0x7f060025;
        public static final int tts_voices_pref=0x7f06001c;
        public static final int tts_voices_pref_summary=0x7f060024;
        public static final int tts_voices_pref_title=0x7f060023;
        public static final int use_text_to_speech_pref=0x7f06001b;
    }
    public static final class xml {
        public static final int meditation_strings=0x7f040000;
        public static final int prefs=0x7f040001;
    }
}
