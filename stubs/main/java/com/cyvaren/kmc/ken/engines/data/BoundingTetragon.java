// Stand-in for the Cyvaren SDK's BoundingTetragon (public API, not to be had here): four corners.
package com.cyvaren.kmc.ken.engines.data;

import android.graphics.Point;

public class BoundingTetragon {
    private Point topLeft = new Point();
    private Point topRight = new Point();
    private Point bottomLeft = new Point();
    private Point bottomRight = new Point();

    public BoundingTetragon() {
    }

    public BoundingTetragon(int topLeftX, int topLeftY, int topRightX, int topRightY,
                            int bottomLeftX, int bottomLeftY, int bottomRightX, int bottomRightY) {
        topLeft = new Point(topLeftX, topLeftY);
        topRight = new Point(topRightX, topRightY);
        bottomLeft = new Point(bottomLeftX, bottomLeftY);
        bottomRight = new Point(bottomRightX, bottomRightY);
    }

    public Point getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(Point topLeft) {
        this.topLeft = topLeft;
    }

    public Point getTopRight() {
        return topRight;
    }

    public void setTopRight(Point topRight) {
        this.topRight = topRight;
    }

    public Point getBottomLeft() {
        return bottomLeft;
    }

    public void setBottomLeft(Point bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public Point getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(Point bottomRight) {
        this.bottomRight = bottomRight;
    }
}
