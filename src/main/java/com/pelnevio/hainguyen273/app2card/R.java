package com.pelnevio.hainguyen273.app2card;

public final class R {
    public static final class array {
        public static final int partitions=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int ic_checked=0x7f020000;
        public static final int ic_dir=0x7f020001;
        public static final int ic_file=0x7f020002;
        public static final int ic_parent_dir=0x7f020003;
        public static final int ic_root_dir=0x7f020004;
        public static final int ic_unchecked=0x7f020005;
        public static final int icon=0x7f020006;
    }
    public static final class id {
        public static final int btnBackupExt=0x7f070017;
        public static final int btnCancel=0x7f070004;
        public static final int btnCheckAll=0x7f070002;
        public static final int btnInstall=0x7f070012;
        public static final int btnManageApps=0x7f070015;
        public static final int btnMoveToInt=0x7f070022;
        public static final int btnMoveToSd=0x7f070021;
        public static final int btnOk=0x7f070003;
        public static final int btnPartitioning=0x7f070014;
        public static final int btnRestoreExt=0x7f070018;
        public static final int btnSave=0x7f07002f;
        public static final int btnUninstall=0x7f070013;
        public static final int btnWipe=0x7f070019;
        public static final int chkEnable=0x7f070011;
        public static final int etPart1=0x7f070025;
        public static final int etPart2=0x7f070029;
        public static final int etPart3=0x7f07002d;
        public static final int icon=0x7f07000b;
        public static final int imgChk=0x7f07000d;
        public static final int imvChecked=0x7f07000a;
        public static final int imvIcon=0x7f070006;
        public static final int lblMessage=0x7f070037;
        public static final int lblTitle=0x7f070001;
        public static final int list=0x7f07000e;
        public static final int lnRow=0x7f070005;
        public static final int pi1=0x7f070031;
        public static final int pi2=0x7f070032;
        public static final int pi3=0x7f070033;
        public static final int prg=0x7f070038;
        public static final int prgExt=0x7f07001f;
        public static final int prgFat32=0x7f07001d;
        public static final int prgInternal=0x7f07001b;
        public static final int sc=0x7f070039;
        public static final int slider=0x7f070035;
        public static final int sliderPart1=0x7f070024;
        public static final int sliderPart2=0x7f070028;
        public static final int sliderPart3=0x7f07002c;
        public static final int spinner=0x7f070026;
        public static final int spinner2=0x7f07002a;
        public static final int spinner3=0x7f07002e;
        public static final int tblRuleDetails=0x7f070016;
        public static final int txtAbout=0x7f070000;
        public static final int txtAppCount=0x7f070020;
        public static final int txtDetails=0x7f070009;
        public static final int txtExt=0x7f07001e;
        public static final int txtFat32=0x7f07001c;
        public static final int txtFileName=0x7f07000c;
        public static final int txtInternal=0x7f07001a;
        public static final int txtLabel=0x7f070007;
        public static final int txtLog=0x7f07003a;
        public static final int txtMB=0x7f070036;
        public static final int txtPar1=0x7f070023;
        public static final int txtPar2=0x7f070027;
        public static final int txtPar3=0x7f07002b;
        public static final int txtPkg=0x7f070008;
        public static final int txtStatus=0x7f070034;
        public static final int txtTotalSD=0x7f070030;
        public static final int txtValue=0x7f07000f;
        public static final int txtWarning=0x7f070010;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int appbrowser=0x7f030001;
        public static final int appdetail=0x7f030002;
        public static final int filechooser_row=0x7f030003;
        public static final int filechoser=0x7f030004;
        public static final int inputbox=0x7f030005;
        public static final int install=0x7f030006;
        public static final int main=0x7f030007;
        public static final int manageapps=0x7f030008;
        public static final int partition=0x7f030009;
        public static final int partition2=0x7f03000a;
        public static final int partition_info=0x7f03000b;
        public static final int progressbar=0x7f03000c;
        public static final int scriptrunner=0x7f03000d;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int app_statuses=0x7f060007;
        public static final int backup_ext=0x7f06000b;
        public static final int enable_disable_app2card=0x7f060001;
        public static final int ext_mem=0x7f060009;
        public static final int fat32_mem=0x7f06000a;
        public static final int install_app2card=0x7f060002;
        public static final int internal_mem=0x7f060008;
        public static final int memory_statuses=0x7f060006;
        public static final int partition_prompt=0x7f06000d;
        public static final int partitioning=0x7f060005;
        public static final int restore_ext=0x7f06000c;
        public static final int uninstall_app2card=0x7f060003;
        public static final int wipe_ext=0x7f060004;
    }
}
