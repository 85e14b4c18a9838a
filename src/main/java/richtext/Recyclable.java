package richtext;

/**
 * 可回收的资源 (an image handler frees its images here).
 */
public interface Recyclable {

    /**
     * Each implementation decides what it frees; nothing here says whether a second call is
     * allowed.
     */
    void recycle();

}
