/* Stand-in for a Flurry AppCircle offer image (not rebuilt): a plain value holder. */
package com.flurry.android;

public final class AdImage {
    private final int width;
    private final int height;
    private final String mimeType;
    private final byte[] data;

    public AdImage(int width, int height, String mimeType, byte[] data) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getImageData() {
        return data;
    }
}
