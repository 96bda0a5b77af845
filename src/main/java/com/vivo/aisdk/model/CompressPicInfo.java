/*
 * Holds an image's original and compressed width and height and prints them as pairs; for example,
 * 4000x3000 reduced to 1000x750 prints "[(4000, 3000), (1000, 750)]".
 */
package com.vivo.aisdk.model;

public class CompressPicInfo {
    public int oriW;
    public int oriH;
    public int compressW;
    public int compressH;

    public CompressPicInfo() {
    }

    public CompressPicInfo(int oriW, int oriH, int compressW, int compressH) {
        this.oriW = oriW;
        this.oriH = oriH;
        this.compressW = compressW;
        this.compressH = compressH;
    }

    @Override
    public String toString() {
        return "[" +
                "(" + oriW + ", " + oriH + ")" +
                ", (" + compressW + ", " + compressH + ")" +
                ']';
    }
}
