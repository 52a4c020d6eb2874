// Stand-in for the Baidu map SDK 2.x Symbol: holds a line's color and width.
package com.baidu.mapapi.map;

public class Symbol {
    private Color mColor;
    private int mWidth;

    public void setLineSymbol(Color color, int width) {
        mColor = color;
        mWidth = width;
    }

    public class Color {
        public int red;
        public int green;
        public int blue;
        public int alpha;
    }
}
