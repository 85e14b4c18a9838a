/*
 * Provider name constants, one for GPS and one for LBS, as implicitly static final strings.
 */
package app.location.constants;

public interface LocationProviders {

    String GPS_PROVIDER = "gps";
    String LBS_PROVIDER = "lbs";

}
