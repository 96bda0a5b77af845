/*
 * A mutable rectangle given by start and end x and y. copyFrom overwrites all four values from
 * another instance, and toString prints them as "(startX, startY: endX, endY)".
 */
package app.grid;

public class Region2 {
    public int endX;
    public int endY;
    public int startX;
    public int startY;

    public Region2() {
    }

    public void copyFrom(Region2 other) {
        this.startX = other.startX;
        this.startY = other.startY;
        this.endX = other.endX;
        this.endY = other.endY;
    }

    @Override
    public String toString() {
        return "(" + this.startX + ", " + this.startY + ": " + this.endX + ", " + this.endY + ")";
    }

    public Region2(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
