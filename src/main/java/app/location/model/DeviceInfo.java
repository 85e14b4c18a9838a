/*
 * Mutable holder for device identity and request options: five strings and three ints. Every
 * setter returns this, so a caller can build one in a single chained expression; fields left unset
 * stay null or 0.
 */
package app.location.model;

public class DeviceInfo {

    private String imei;
    private String version;
    private String network;
    private String token;
    private String key;


    /**
     * No units or ranges are enforced; any int passed, including a negative one, is stored as is.
     */
    private int timeout;
    private int maxResults;
    private int scanMode;



    public String getNetwork() {
        return network;
    }

    public String getVersion() {
        return version;
    }

    public String getImei() {
        return imei;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }

    public int getScanMode() {
        return scanMode;
    }


    /**
     * Returning this lets calls chain, e.g. new DeviceInfo().setImei(x).setTimeout(5000), with
     * each step acting on the same object.
     */
    public DeviceInfo setNetwork(String network) {
        this.network = network;
        return this;
    }

    public DeviceInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    public DeviceInfo setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public DeviceInfo setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public DeviceInfo setMaxResults(int maxResults) {
        this.maxResults = maxResults;
        return this;
    }

    public DeviceInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public DeviceInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public DeviceInfo setScanMode(int scanMode) {
        this.scanMode = scanMode;
        return this;
    }
}
