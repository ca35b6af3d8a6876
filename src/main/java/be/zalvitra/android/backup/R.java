package be.zalvitra.android.backup;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int ButtonAdComment=0x7f060007;
        public static final int ButtonAddIgnore=0x7f060017;
        public static final int ButtonBackupExisting=0x7f060013;
        public static final int ButtonBackupSMS=0x7f06001a;
        public static final int ButtonDismiss=0x7f060008;
        public static final int ButtonDisplayPhoneData=0x7f06001c;
        public static final int ButtonOpenBackup=0x7f06001d;
        public static final int ButtonRestoreFromBackup=0x7f060014;
        public static final int ButtonRestoreSMS=0x7f06001b;
        public static final int ButtonWipeBackup=0x7f060015;
        public static final int CheckBoxBackupEnabled=0x7f060009;
        public static final int CheckBoxBookmarks=0x7f060012;
        public static final int CheckBoxDebugEnabled=0x7f06000a;
        public static final int CheckBoxIncoming=0x7f06000f;
        public static final int CheckBoxMissed=0x7f060011;
        public static final int CheckBoxOutgoing=0x7f060010;
        public static final int CheckBoxSmsIn=0x7f06000d;
        public static final int CheckBoxSmsOut=0x7f06000e;
        public static final int CheckBoxStartOnBoot=0x7f06000b;
        public static final int EditTextAddIgnore=0x7f060016;
        public static final int EditTextExtraComment=0x7f060006;
        public static final int ListViewIgnore=0x7f060018;
        public static final int ListViewTools=0x7f060019;
        public static final int SpinnerSelectCalendar=0x7f06000c;
        public static final int TextViewInfoComment=0x7f060005;
        public static final int btnSubmit=0x7f060003;
        public static final int layout_root=0x7f060004;
        public static final int txtEmail=0x7f060001;
        public static final int txtfeedback=0x7f060002;
        public static final int wbv_ad=0x7f060000;
    }
    public static final class layout {
        public static final int construction=0x7f030000;
        public static final int feedback_dialog=0x7f030001;
        public static final int input_dialog=0x7f030002;
        public static final int log2calendar=0x7f030003;
        public static final int mainlist=0x7f030004;
        public static final int sms_backup_restore=0x7f030005;
    }
    public static final class raw {
        public static final int about=0x7f040000;
        public static final int eula=0x7f040001;
        public static final int help=0x7f040002;
    }
    public static final class string {
        public static final int about=0x7f050005;
        public static final int add_comment=0x7f05002c;
        public static final int app_name=0x7f050000;
        public static final int backup_enabled=0x7f050007;
        public static final int backup_existing=0x7f050026;
        public static final int backup_service_started=0x7f05000e;
        public static final int backup_service_stopped=0x7f05000f;
        public static final int bookmarks=0x7f05002a;
        public static final int cancel=0x7f050025;
        public static final int confirm_delete=0x7f05001f;
        public static final int confirm_wipe_backup=0x7f050029;
        public static final int debug_enabled=0x7f050019;
        public static final int dismiss=0x7f05002d;
        public static final int email=0x7f050011;
        public static final int err_input_incomplete=0x7f050015;
        public static final int err_no_calendar_selected=0x7f05001a;
        public static final int err_no_calendars=0x7f05001b;
        public static final int eula_accept=0x7f050002;
        public static final int eula_refuse=0x7f050003;
        public static final int eula_title=0x7f050001;
        public static final int exit=0x7f050006;
        public static final int feedback=0x7f050004;
        public static final int feedback_send=0x7f050014;
        public static final int help=0x7f050022;
        public static final int ignore_add=0x7f05001e;
        public static final int ignore_info=0x7f05001d;
        public static final int ignore_options=0x7f05001c;
        public static final int incoming_call_enabled=0x7f050009;
        public static final int info_comment=0x7f05002b;
        public static final int intro_feedback=0x7f050010;
        public static final int log_existing=0x7f050023;
        public static final int log_options=0x7f050018;
        public static final int missed_call_enabled=0x7f05000b;
        public static final int no=0x7f050021;
        public static final int outgoing_call_enabled=0x7f05000a;
        public static final int please_wait=0x7f050024;
        public static final int restore_from_backup=0x7f050027;
        public static final int select_calendar=0x7f050008;
        public static final int send_feedback=0x7f050013;
        public static final int service_config=0x7f050016;
        public static final int sms_in_enabled=0x7f05000c;
        public static final int sms_out_enabled=0x7f05000d;
        public static final int start_on_boot=0x7f050017;
        public static final int txt_feedback=0x7f050012;
        public static final int wipe_backup=0x7f050028;
        public static final int yes=0x7f050020;
    }
}
