/*
 * Mutable width-and-height pair. Equality and hash code both come from the two ints, so changing a
 * field of a Dimension that is already a hash key or set member makes it unfindable.
 */
package com.cydalin.utils;

/**
 *
 * 该类表示矩形的维度
 *
 */
public final class Dimension {
    private int width;
	private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean equals(Object obj) {
		return ((obj != null) && obj instanceof Dimension &&
				(this == obj ||
						(width == ((Dimension)obj).width) &&
								(height == ((Dimension)obj).height)));
	}

	public String toString()
    {
        // Renders, for example, 1920x1080.
        return width + "x" + height;
    }

	public int hashCode() {
		// Width rotated by 16 bits, mixed with height.
		return height ^ (width << 16 | width >>> 16);
	}
}
