/*
 * Callback that receives a single untyped result object.
 */
package richtext;

public interface ResultCallback {

    void onResult(Object o);

}
