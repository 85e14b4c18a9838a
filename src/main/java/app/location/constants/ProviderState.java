/*
 * Shared configuration constants: a debug switch, metadata names for the API and secret keys,
 * timeouts in milliseconds, server and host bases with port strings, and one list.
 */
package app.location.constants;

import java.util.ArrayList;
import java.util.List;

public interface ProviderState {

    boolean enableDebug = false;

    /**
     * ApiKey的secretkey的Meta名称
     */
    String API_KEY_NAME = "com.obnofen.api.v2.apikey";

    String SECRET_KEY_NAME = "com.obnofen.api.v2.secretkey";

    /**
     * 服务请求超时时长
     */
    long TIMEOUT_MS = 30 * 1000;

    /**
     * 间隔一秒钟
     */
    long ONE_SECOND_MS = 1000;

    String SERVER_URL = "http://location.example";
    String PORT_A = "9877";
    String PORT_B = "9878";
    String PORT_C = "9876";

    String HOST_URL="http://203.0.113.10";
    String PORT_D = "9877";

    /**
     * The reference is final but the list itself is mutable and shared by every user of this
     * interface.
     */
    List<Boolean> cache = new ArrayList<>();



}
