/*
 * Stores an integer code plus box geometry (four edges, width, height and padding) and statically
 * maps codes to type numbers. The constructor calls reset before it stores the code, so each new
 * instance starts with every dimension at 0. The code has no setter, so it stays fixed after
 * construction.
 */
package com.cydalin.filmorago.caption;

public class LayoutParams {
    private int bottom;
    private int code;
    private int height;
    private int left;
    private int padding;
    private int right;
    private int top;
    private int width;

    public LayoutParams(int code) {
        reset();
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * The first switch sets a type for codes 1, 3, 9, 12, 16, 17 and 18, and the second switch
     * returns 5 for codes 4 to 7. Any other code keeps the initial -1. For example, code 17 yields
     * 6, code 5 yields 5, and code 2 falls through both switches to -1.
     */
    public static int codeToType(int code) {
        int type = -1;
        switch (code) {
            case 1:
                type = 0;
                break;
            case 3:
                type = 1;
                break;
            case 9:
                type = 4;
                break;
            case 12:
                type = 2;
                break;
            case 16:
            case 17:
                type = 6;
                break;
            case 18:
                type = 3;
                break;
        }
        switch (code) {
            case 4:
            case 5:
            case 6:
            case 7:
                return 5;
            default:
                return type;
        }
    }

    /**
     * Zeroes every geometry field but leaves the code untouched, so an instance can be reused for
     * the same code.
     */
    public void reset() {
        this.height = 0;
        this.width = 0;
        this.right = 0;
        this.left = 0;
        this.top = 0;
        this.bottom = 0;
        this.padding = 0;
    }

    public int getLeft() {
        return this.left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return this.top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return this.right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return this.bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPadding() {
        return this.padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
