/*
 * Holds a rectangle as two corner points in either order; the min and max getters give its left,
 * top, right and bottom edges however the corners were set, and the setters clamp negative
 * coordinates to 0.
 */
package app.overlay;

public class Bounds {
    public int x1, y1, x2, y2;

    public void reset() {
        x1 = y1 = x2 = y2 = 0;
    }

    public int getMaxY() {
        return Math.max(y1, y2);
    }

    public int getMinX() {
        return Math.min(x1, x2);
    }

    public int getMaxX() {
        return Math.max(x1, x2);
    }

    public int getMinY() {
        return Math.min(y1, y2);
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }


    /**
     * Negative input is stored as 0, so setX1(-7) leaves x1 at 0. Writing the public fields
     * directly skips this clamp.
     */
    public void setX1(int x1) {
        if (x1 >= 0) {
            this.x1 = x1;
        } else {
            this.x1 = 0;
        }
    }

    public void setX2(int x2) {
        if (x2 >= 0) {
            this.x2 = x2;
        } else {
            this.x2 = 0;
        }
    }

    public void setY1(int y1) {
        if (y1 >= 0) {
            this.y1 = y1;
        } else {
            this.y1 = 0;
        }
    }

    public void setY2(int y2) {
        if (y2 >= 0) {
            this.y2 = y2;
        } else {
            this.y2 = 0;
        }
    }
}
