package com.welrirex.bewo_v3.Interfaces;

/**
 * Told the drawable id of the shape picked in the shapes list.
 */
public interface ShapeCallback {

    void onShapeSelected(int itemShapeId);
}
