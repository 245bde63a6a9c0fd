package app.translate.model;

import c.e.e.s.c_2;

/**
 * Holds only trans; getTrans returns null if it was never set.
 */
public class Translation2 {
    @c_2("trans")
    private String trans;
    public String getTrans() {
        return trans;
    }
}
