package iot.chinamobile.iotchannel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "iot.chinamobile.iotchannel";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 91;
  public static final String VERSION_NAME = "6.8.3";
  public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
  public static final String BASE_URL = "https://api.channel-service.example/";
  public static final String BASE_URL_H5 = "https://h5.channel-service.example/";
  public static final String BASE_URL_H5_BACKUP = "https://h5.channel-service.example/";
  public static final String BASE_URL_H5_BACKUP2 = "https://h5.channel-service.example/";
  public static final Boolean ENABLE_FEATURE = true;
}
