package dz.univ.naama.presence;

public final class R {
   private R() {
   }

   public static final class color {
      public static int accent = 2131034137;
      public static int background = 2131034142;
      public static int bg = 2131034147;
      public static int brand = 2131034148;
      public static int brand_2 = 2131034149;
      public static int brand_3 = 2131034150;
      public static int brand_pale = 2131034151;
      public static int brand_soft = 2131034152;
      public static int danger = 2131034167;
      public static int danger_bg = 2131034168;
      public static int divider = 2131034211;
      public static int info = 2131034218;
      public static int info_bg = 2131034219;
      public static int ink = 2131034220;
      public static int ink_2 = 2131034221;
      public static int line = 2131034222;
      public static int line_soft = 2131034223;
      public static int muted = 2131034875;
      public static int pale = 2131034878;
      public static int primary = 2131034879;
      public static int primary_dark = 2131034880;
      public static int primary_light = 2131034883;
      public static int success = 2131034896;
      public static int success_bg = 2131034897;
      public static int surface = 2131034898;
      public static int surface_2 = 2131034899;
      public static int text_main = 2131034906;
      public static int text_pale = 2131034907;
      public static int text_soft = 2131034908;
      public static int violet = 2131034911;
      public static int violet_bg = 2131034912;
      public static int warning = 2131034913;
      public static int warning_bg = 2131034914;
      public static int white_50 = 2131034915;
      public static int white_70 = 2131034916;

      private color() {
      }
   }

   public static final class drawable {
      public static int bg_header = 2131165306;
      public static int bg_hero = 2131165307;
      public static int bg_pill = 2131165308;
      public static int bubble_me = 2131165317;
      public static int bubble_other = 2131165318;
      public static int chip_bg = 2131165319;
      public static int glass_bg = 2131165325;
      public static int ic_launcher_background = 2131165336;
      public static int ic_launcher_foreground = 2131165337;
      public static int ic_logo = 2131165338;
      public static int input_bg = 2131165347;

      private drawable() {
      }
   }

   public static final class id {
      public static int accent = 2131230735;
      public static int bottomNav = 2131230815;
      public static int btnAttach = 2131230820;
      public static int btnBack = 2131230821;
      public static int btnLogin = 2131230822;
      public static int btnLogout = 2131230823;
      public static int btnManual = 2131230824;
      public static int btnScan = 2131230825;
      public static int btnSend = 2131230826;
      public static int btnSubmit = 2131230827;
      public static int cardBadge = 2131230832;
      public static int cardFoot = 2131230833;
      public static int cardFootBox = 2131230834;
      public static int cardRows = 2131230835;
      public static int cardSub = 2131230836;
      public static int cardTitle = 2131230837;
      public static int content = 2131230861;
      public static int etMatricule = 2131230915;
      public static int etMessage = 2131230916;
      public static int etPassword = 2131230917;
      public static int etToken = 2131230918;
      public static int examContent = 2131230919;
      public static int hero = 2131230949;
      public static int inputBar = 2131230966;
      public static int messages = 2131231010;
      public static int nav_chat = 2131231044;
      public static int nav_exams = 2131231045;
      public static int nav_grades = 2131231046;
      public static int nav_home = 2131231047;
      public static int nav_presence = 2131231048;
      public static int progress = 2131231102;
      public static int refresh = 2131231108;
      public static int rowLabel = 2131231116;
      public static int rowValue = 2131231117;
      public static int scroll = 2131231124;
      public static int statLabel = 2131231173;
      public static int statValue = 2131231174;
      public static int tvAvatar = 2131231228;
      public static int tvError = 2131231229;
      public static int tvExamTitle = 2131231230;
      public static int tvLocked = 2131231231;
      public static int tvResult = 2131231232;
      public static int tvRoom = 2131231233;
      public static int tvRoomSub = 2131231234;
      public static int tvSession = 2131231235;
      public static int tvState = 2131231236;
      public static int tvSubtitle = 2131231237;
      public static int tvTimer = 2131231238;
      public static int tvTitle = 2131231239;
      public static int tvUser = 2131231240;

      private id() {
      }
   }

   public static final class layout {
      public static int activity_chat = 2131427356;
      public static int activity_exam = 2131427357;
      public static int activity_login = 2131427358;
      public static int activity_main = 2131427359;
      public static int activity_pair = 2131427360;
      public static int activity_scan = 2131427361;
      public static int item_card = 2131427380;
      public static int item_row = 2131427381;
      public static int item_stat = 2131427382;

      private layout() {
      }
   }

   public static final class menu {
      public static int bottom_nav = 2131558400;
      public static int main = 2131558401;

      private menu() {
      }
   }

   public static final class mipmap {
      public static int ic_launcher = 2131623936;
      public static int ic_launcher_round = 2131623937;

      private mipmap() {
      }
   }

   public static final class string {
      public static int app_name = 2131820572;
      public static int com_google_firebase_crashlytics_mapping_file_id = 2131820592;
      public static int com_google_firebase_crashlytics_version_control_info = 2131820593;
      public static int gcm_defaultSenderId = 2131820601;
      public static int google_api_key = 2131820602;
      public static int google_app_id = 2131820603;
      public static int google_crash_reporting_api_key = 2131820604;
      public static int google_storage_bucket = 2131820605;
      public static int project_id = 2131820723;

      private string() {
      }
   }

   public static final class style {
      public static int Card = 2131886367;
      public static int Chip = 2131886371;
      public static int Kicker = 2131886372;
      public static int Theme_CampusPresence = 2131886628;

      private style() {
      }
   }

   public static final class xml {
      public static int backup_rules = 2132017152;
      public static int data_extraction_rules = 2132017153;
      public static int network_security_config = 2132017154;

      private xml() {
      }
   }
}
