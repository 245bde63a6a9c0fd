/*
 * Gson target whose trans field receives the JSON trans value; any other fields are ignored.
 */
package app.translate.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds only trans; getTrans returns null if it was never set.
 */
public class BackendTranslation {
    @SerializedName("trans")
    private String trans;
    public String getTrans() {
        return trans;
    }
}
