// Stand-in for the Baidu map SDK 2.x Graphic: a geometry with its symbol.
package com.baidu.mapapi.map;

public class Graphic {
    private Geometry mGeometry;
    private Symbol mSymbol;

    public Graphic(Geometry geometry, Symbol symbol) {
        mGeometry = geometry;
        mSymbol = symbol;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }
}
