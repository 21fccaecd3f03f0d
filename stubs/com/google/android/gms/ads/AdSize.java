// Stand-in for the Google Mobile Ads SDK: no ad network here, nothing loads or shows.
package com.google.android.gms.ads;

public class AdSize {
    private final int width, height;
    public AdSize(int width, int height) { this.width = width; this.height = height; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
