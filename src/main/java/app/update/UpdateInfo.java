package app.update;

import c.e.e.s.c_2;

/**
 * One app's update record from the list fetched by UpdateApi. detail and versionName have no
 * getters. Ints default to 0 and booleans to false if never set.
 */
public class UpdateInfo {

    @c_2("packageName")
    private String packageName;
    @c_2("versionCode")
    private int versionCode;
    @c_2("detail")
    private String detail;
    @c_2("requiredUpdate")
    private boolean requiredUpdate;
    @c_2("showCancelButton")
    private boolean showCancelButton;
    @c_2("countShowDialog")
    private int countShowDialog;
    @c_2("id")
    private String id;
    @c_2("backup")
    private int backup;
    @c_2("packageTarget")
    private String packageTarget;
    @c_2("note")
    private String note;
    @c_2("urlTranslate")
    private String urlTranslate;
    @c_2("versionName")
    private String versionName;

    public int getBackup() {
        return backup;
    }

    public int getCountShowDialog() {
        return countShowDialog;
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageTarget() {
        return packageTarget;
    }

    public String getUrlTranslate() {
        return urlTranslate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isRequiredUpdate() {
        return requiredUpdate;
    }

    public boolean isShowCancelButton() {
        return showCancelButton;
    }
}
