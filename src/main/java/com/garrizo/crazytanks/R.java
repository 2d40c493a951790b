package com.garrizo.crazytanks;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int snd_alarm=0x7f040000;
        public static final int snd_explosion=0x7f040001;
        public static final int snd_explosion_big=0x7f040002;
        public static final int snd_game_over_1=0x7f040003;
        public static final int snd_game_over_2=0x7f040004;
        public static final int snd_game_won=0x7f040005;
        public static final int snd_hit_ball=0x7f040006;
        public static final int snd_hit_tank=0x7f040007;
        public static final int snd_level=0x7f040008;
        public static final int snd_prize=0x7f040009;
        public static final int snd_shoot=0x7f04000a;
        public static final int snd_start=0x7f04000b;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
