package richtext;

/**
 * 链接过滤器
 *
 */
public interface LinkFilter {
    /**
     * @param link 需要过滤的链接
     * @return 过滤结果
     */
    boolean accept(String link);
}
