package richtext;

/**
 * 图片链接的过滤器
 */
public interface UrlFilter {

    /**
     * @param url 需要过滤的链接
     * @return 过滤结果
     */
    boolean accept(String url);

}
