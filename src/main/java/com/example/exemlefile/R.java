package com.example.exemlefile;

public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static int SpinnerColors;
        static {
            SpinnerColors = 2130903040;
        }
    }

    public static final class color {
        private color() {}
        public static int ABcolor;
        public static int Amber;
        public static int CYAN;
        public static int NAVY;
        public static int NEUTRAL;
        public static int beaconoff_background;
        public static int beaconon_background;
        public static int black;
        public static int dark_gray;
        public static int gray;
        public static int ic_launcher_background;
        public static int white;
        public static int yellow;
        static {
            ABcolor = 2131099648;
            Amber = 2131099649;
            CYAN = 2131099650;
            NAVY = 2131099651;
            NEUTRAL = 2131099652;
            beaconoff_background = 2131099686;
            beaconon_background = 2131099687;
            black = 2131099688;
            dark_gray = 2131099703;
            gray = 2131099750;
            ic_launcher_background = 2131099753;
            white = 2131100432;
            yellow = 2131100433;
        }
    }

    public static final class drawable {
        private drawable() {}
        public static int beaconoff;
        public static int beaconon;
        public static int btncaution_r;
        public static int btncaution_w;
        public static int btndouble_r;
        public static int btndouble_w;
        public static int btnleft_r;
        public static int btnleft_w;
        public static int btnright_r;
        public static int btnright_w;
        public static int downoff;
        public static int downon;
        public static int ellipse_shape;
        public static int ic_launcher_background;
        public static int ic_launcher_foreground;
        public static int logo;
        public static int rounded_neutral;
        public static int upoff;
        public static int upon;
        public static int worklightoff;
        public static int worklighton;
        static {
            beaconoff = 2131230842;
            beaconon = 2131230843;
            btncaution_r = 2131230852;
            btncaution_w = 2131230853;
            btndouble_r = 2131230854;
            btndouble_w = 2131230855;
            btnleft_r = 2131230856;
            btnleft_w = 2131230857;
            btnright_r = 2131230858;
            btnright_w = 2131230859;
            downoff = 2131230865;
            downon = 2131230866;
            ellipse_shape = 2131230867;
            ic_launcher_background = 2131230878;
            ic_launcher_foreground = 2131230879;
            logo = 2131230889;
            rounded_neutral = 2131230962;
            upoff = 2131230966;
            upon = 2131230967;
            worklightoff = 2131230968;
            worklighton = 2131230969;
        }
    }

    public static final class id {
        private id() {}
        public static int ABBackARoWDoub;
        public static int ABBackARowL;
        public static int ABBackARowR;
        public static int ABBackAWigwag;
        public static int ABBackBeacon1;
        public static int ABBackBeacon2;
        public static int ABBackWLL;
        public static int ABBackWLR;
        public static int ABDOWN;
        public static int ABUP;
        public static int ABbackLayout;
        public static int ABfrontARoWDoub;
        public static int ABfrontARowL;
        public static int ABfrontARowR;
        public static int ABfrontAWigwag;
        public static int ABfrontLayout;
        public static int ARROWESlogo;
        public static int ColorL1;
        public static int ColorL2;
        public static int ColorL3;
        public static int ConnectBUT;
        public static int Connectiontext;
        public static int DeviceLogsLayout;
        public static int GetReports;
        public static int Lightsensor;
        public static int Logsview;
        public static int MessageID;
        public static int PCPassword;
        public static int PCRPTPass;
        public static int PCdeviceNAme;
        public static int PasswordLayout;
        public static int Password_button;
        public static int Password_con_button;
        public static int PasswordchangeLayout;
        public static int RadAvLcount;
        public static int RadOnOff;
        public static int RadarLayout;
        public static int RadarReportsLayout;
        public static int Radreqcount;
        public static int Reportcountavailable;
        public static int SSpeedSW;
        public static int Save;
        public static int SendtoVMSQT;
        public static int Sensor;
        public static int ShoWMSGSW;
        public static int ShowImagelist;
        public static int StartButt;
        public static int TextL1;
        public static int TextL2;
        public static int TextL3;
        public static int VMSFilelistview;
        public static int VMSID;
        public static int VMSImageview;
        public static int VMSSwitch;
        public static int VMSlayout;
        public static int VMSstate;
        public static int VSPEEDtext;
        public static int Voltage;
        public static int abBeaconBL;
        public static int abBeaconBLF;
        public static int abBeaconBR;
        public static int abBeaconBRF;
        public static int abBeaconTL;
        public static int abBeaconTLF;
        public static int abBeaconTR;
        public static int abBeaconTRF;
        public static int abCenter1;
        public static int abCenter1F;
        public static int abCenter2;
        public static int abCenter2F;
        public static int abCenter3;
        public static int abCenter3F;
        public static int abCenter4;
        public static int abCenter4F;
        public static int abCenter5;
        public static int abCenter5F;
        public static int abLeft1;
        public static int abLeft1F;
        public static int abLeft2;
        public static int abLeft2F;
        public static int abLeft3;
        public static int abLeft3F;
        public static int abLeft4;
        public static int abLeft4F;
        public static int abRight1;
        public static int abRight1F;
        public static int abRight2;
        public static int abRight2F;
        public static int abRight3;
        public static int abRight3F;
        public static int abRight4;
        public static int abRight4F;
        public static int commesfail;
        public static int content_frame;
        public static int device_list;
        public static int deviceloadingBar;
        public static int drawer_layout;
        public static int editMessageTime;
        public static int editShowSPEEDTime;
        public static int editVMSmessagetime;
        public static int editoverSpeedmessage;
        public static int editspeedgap;
        public static int editspeedlimit;
        public static int frameCountView;
        public static int helpdesk;
        public static int imageView;
        public static int importfiles;
        public static int indexView;
        public static int left_drawer;
        public static int loadingBar;
        public static int logsw;
        public static int lowbattery;
        public static int open_left_drawer_button;
        public static int open_right_drawer_button;
        public static int passwordc;
        public static int popup_layout;
        public static int quicktext;
        public static int quicktextview;
        public static int radexportreport;
        public static int radgetreport;
        public static int right_drawer;
        public static int scrollImage;
        public static int scrollView;
        public static int seachDevices;
        public static int selectButton;
        public static int selectRadar;
        public static int sendquicktextlayout;
        public static int tableLayout;
        public static int textView;
        public static int textView2;
        public static int textView3;
        public static int toolbar;
        public static int versionNO;
        static {
            ABBackARoWDoub = 2131296256;
            ABBackARowL = 2131296257;
            ABBackARowR = 2131296258;
            ABBackAWigwag = 2131296259;
            ABBackBeacon1 = 2131296260;
            ABBackBeacon2 = 2131296261;
            ABBackWLL = 2131296262;
            ABBackWLR = 2131296263;
            ABDOWN = 2131296264;
            ABUP = 2131296265;
            ABbackLayout = 2131296266;
            ABfrontARoWDoub = 2131296267;
            ABfrontARowL = 2131296268;
            ABfrontARowR = 2131296269;
            ABfrontAWigwag = 2131296270;
            ABfrontLayout = 2131296271;
            ARROWESlogo = 2131296273;
            ColorL1 = 2131296277;
            ColorL2 = 2131296278;
            ColorL3 = 2131296279;
            ConnectBUT = 2131296280;
            Connectiontext = 2131296281;
            DeviceLogsLayout = 2131296282;
            GetReports = 2131296284;
            Lightsensor = 2131296285;
            Logsview = 2131296286;
            MessageID = 2131296288;
            PCPassword = 2131296290;
            PCRPTPass = 2131296291;
            PCdeviceNAme = 2131296292;
            PasswordLayout = 2131296293;
            Password_button = 2131296294;
            Password_con_button = 2131296295;
            PasswordchangeLayout = 2131296296;
            RadAvLcount = 2131296297;
            RadOnOff = 2131296298;
            RadarLayout = 2131296299;
            RadarReportsLayout = 2131296300;
            Radreqcount = 2131296301;
            Reportcountavailable = 2131296302;
            SSpeedSW = 2131296307;
            Save = 2131296309;
            SendtoVMSQT = 2131296310;
            Sensor = 2131296311;
            ShoWMSGSW = 2131296312;
            ShowImagelist = 2131296313;
            StartButt = 2131296314;
            TextL1 = 2131296317;
            TextL2 = 2131296318;
            TextL3 = 2131296319;
            VMSFilelistview = 2131296320;
            VMSID = 2131296321;
            VMSImageview = 2131296322;
            VMSSwitch = 2131296323;
            VMSlayout = 2131296324;
            VMSstate = 2131296325;
            VSPEEDtext = 2131296326;
            Voltage = 2131296327;
            abBeaconBL = 2131296328;
            abBeaconBLF = 2131296329;
            abBeaconBR = 2131296330;
            abBeaconBRF = 2131296331;
            abBeaconTL = 2131296332;
            abBeaconTLF = 2131296333;
            abBeaconTR = 2131296334;
            abBeaconTRF = 2131296335;
            abCenter1 = 2131296336;
            abCenter1F = 2131296337;
            abCenter2 = 2131296338;
            abCenter2F = 2131296339;
            abCenter3 = 2131296340;
            abCenter3F = 2131296341;
            abCenter4 = 2131296342;
            abCenter4F = 2131296343;
            abCenter5 = 2131296344;
            abCenter5F = 2131296345;
            abLeft1 = 2131296346;
            abLeft1F = 2131296347;
            abLeft2 = 2131296348;
            abLeft2F = 2131296349;
            abLeft3 = 2131296350;
            abLeft3F = 2131296351;
            abLeft4 = 2131296352;
            abLeft4F = 2131296353;
            abRight1 = 2131296354;
            abRight1F = 2131296355;
            abRight2 = 2131296356;
            abRight2F = 2131296357;
            abRight3 = 2131296358;
            abRight3F = 2131296359;
            abRight4 = 2131296360;
            abRight4F = 2131296361;
            commesfail = 2131296469;
            content_frame = 2131296476;
            device_list = 2131296499;
            deviceloadingBar = 2131296500;
            drawer_layout = 2131296517;
            editMessageTime = 2131296524;
            editShowSPEEDTime = 2131296525;
            editVMSmessagetime = 2131296526;
            editoverSpeedmessage = 2131296529;
            editspeedgap = 2131296530;
            editspeedlimit = 2131296531;
            frameCountView = 2131296557;
            helpdesk = 2131296569;
            imageView = 2131296582;
            importfiles = 2131296584;
            indexView = 2131296587;
            left_drawer = 2131296599;
            loadingBar = 2131296606;
            logsw = 2131296607;
            lowbattery = 2131296608;
            open_left_drawer_button = 2131296690;
            open_right_drawer_button = 2131296691;
            passwordc = 2131296716;
            popup_layout = 2131296722;
            quicktext = 2131296728;
            quicktextview = 2131296729;
            radexportreport = 2131296730;
            radgetreport = 2131296731;
            right_drawer = 2131296739;
            scrollImage = 2131296750;
            scrollView = 2131296753;
            seachDevices = 2131296755;
            selectButton = 2131296766;
            selectRadar = 2131296767;
            sendquicktextlayout = 2131296771;
            tableLayout = 2131296811;
            textView = 2131296832;
            textView2 = 2131296833;
            textView3 = 2131296834;
            toolbar = 2131296849;
            versionNO = 2131296869;
        }
    }

    public static final class layout {
        private layout() {}
        public static int activity_main;
        public static int list_item;
        static {
            activity_main = 2131492892;
            list_item = 2131492911;
        }
    }

    public static final class mipmap {
        private mipmap() {}
        public static int beaconoff;
        public static int beaconon;
        public static int ic_launcher;
        public static int ic_launcher_foreground;
        public static int ic_launcher_round;
        static {
            beaconoff = 2131623936;
            beaconon = 2131623937;
            ic_launcher = 2131623938;
            ic_launcher_foreground = 2131623939;
            ic_launcher_round = 2131623940;
        }
    }

    public static final class string {
        private string() {}
        public static int app_name;
        public static int navigation_drawer_close;
        public static int navigation_drawer_open;
        static {
            app_name = 2131755036;
            navigation_drawer_close = 2131755163;
            navigation_drawer_open = 2131755164;
        }
    }

    public static final class style {
        private style() {}
        public static int Base_Theme_Exemlefile;
        public static int Theme_Exemlefile;
        static {
            Base_Theme_Exemlefile = 2131820633;
            Theme_Exemlefile = 2131821096;
        }
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules;
        public static int data_extraction_rules;
        public static int file_paths;
        static {
            backup_rules = 2131951616;
            data_extraction_rules = 2131951617;
            file_paths = 2131951618;
        }
    }
}
