/*
 * Joins drawable supply and recycling with a settable ResultCallback.
 */
package richtext;

public interface ImageHandler extends DrawableProvider, Recyclable {

    void setCallback(ResultCallback callback);

}
