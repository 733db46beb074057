/*
 * Plain public fields with no checks that are changed in place; x, y, width and height are in the
 * 1080x1920 layout units that TunerView scales to the real view size.
 */
package app.tuner;

/**
 * A place on the 1080x1920 tuner screen: top-left corner, size, and the text size (sp) drawn in it.
 */
public class ViewBox {

    public float x;
    public float y;
    public int width;
    public int height;
    public int textSize;

    public ViewBox(float x, float y, int width, int height, int textSize) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textSize = textSize;
    }
}
