/*
 * Holds one shared width, height and x/y offset in static fields, so every caller reads the latest
 * values set anywhere. Each setter logs its new value at error level, and the instance constructor
 * holds no state.
 */
package app.util;

import android.util.Log;

public class ViewDimens {

    /**
     * Public, so direct writes skip the logging setters; all four values read 0 until set.
     */
    public static int width;
    public static int height;
    public static int offsetX;
    public static int offsetY;

    public ViewDimens() {
    }

    public static int getHeight() {
        return height;
    }

    public static int getOffsetX() {
        return offsetX;
    }

    public static int getOffsetY() {
        return offsetY;
    }

    public static int getWidth() {
        return width;
    }

    public static void setHeight(int height) {
        Log.e("ViewUlti", "setHeight:" + height);

        ViewDimens.height = height;
    }

    public static void setOffsetX(int offsetX) {
        ViewDimens.offsetX = offsetX;
        Log.e("ViewUlti", "setOffsetX:" + offsetX);
    }

    public static void setOffsetY(int offsetY) {
        ViewDimens.offsetY = offsetY;
        Log.e("ViewUlti", "setOffsetY:" + offsetY);
    }

    public static void setWidth(int width) {
        Log.e("ViewUlti", "setWidth:" + width);
        ViewDimens.width = width;
    }
}
