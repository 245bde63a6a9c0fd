package app.update;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of the update list, with each field read from the JSON key of the same
 * name.
 */
public class UpdateInfo {

    @SerializedName("packageName")
    private String packageName;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("detail")
    private String detail;
    /**
     * Primitive ints and booleans stay 0 and false when their key is absent from the JSON, since
     * Gson leaves them unset.
     */
    @SerializedName("requiredUpdate")
    private boolean requiredUpdate;
    @SerializedName("showCancelButton")
    private boolean showCancelButton;
    @SerializedName("countShowDialog")
    private int countShowDialog;
    @SerializedName("id")
    private String id;
    @SerializedName("backup")
    private int backup;
    /**
     * Has the same name as the Hawk key UpdateDialog reads for the store package id.
     */
    @SerializedName("packageTarget")
    private String packageTarget;
    @SerializedName("note")
    private String note;
    /**
     * detail and versionName are filled by Gson but have no getter.
     */
    @SerializedName("urlTranslate")
    private String urlTranslate;
    @SerializedName("versionName")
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
