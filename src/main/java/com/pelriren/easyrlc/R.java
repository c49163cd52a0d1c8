package com.pelriren.easyrlc;

public final class R {
    private R() {
    }

    public static final class id {

        public static int main = 0x7f0800dc;

        private id() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
        public static int rlc_logo = 0x7f0d0003;
        public static int rlc_logo_foreground = 0x7f0d0004;
        public static int rlc_logo_round = 0x7f0d0005;

        private mipmap() {
        }
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int ic_launcher_background = 0x7f050060;
        public static int rlc_logo_background = 0x7f0502dd;
        public static int white = 0x7f0502ec;

        private color() {
        }
    }

    public static final class style {
        public static int Base_Theme_EasyRLC = 0x7f100059;
        public static int Theme_EasyRLC = 0x7f10022d;

        private style() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {
        }
    }

    public static final class drawable {
        public static int capacitor = 0x7f070082;
        public static int ic_launcher_background = 0x7f070092;
        public static int ic_launcher_foreground = 0x7f070093;
        public static int inductor = 0x7f07009c;
        public static int minus = 0x7f0700b3;
        public static int plus = 0x7f0700e7;
        public static int point = 0x7f0700e8;
        public static int resistor = 0x7f0700e9;
        public static int wire = 0x7f0700ed;

        private drawable() {
        }
    }
}
