/*
 * Collects app-wide constants: the paging size, cache and intent keys, status and request codes,
 * and the Flutter channel and engine ids. It also holds a barcode separator pattern that splits on
 * ASCII or full-width commas and semicolons and on \r, \r\n or \n breaks, so "a,b；c\r\nd" yields
 * a, b, c and d. A few static helpers build a compressed image upload part, return the API and H5
 * base addresses, and pick a cart cache key from a sale type.
 */
package iot.chinamobile.iotchannel.constants;

import pritania.kotlin.netlibrary.AppContext;

import com.nanchen.compresshelper.CompressHelper;

import iot.chinamobile.iotchannel.BuildConfig;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class Constact {

    public static final int PAGE_SIZE = 20;//全局分页每页查询个数

    /**
     * Key that MyApplication.setToken passes to SpUtils.saveString when storing the token.
     */
    public static final String LOGIN_USER_AUTHORIZATION = "login_user_authorization";

    //登录入口 1：Pad 2：代理商APP 3：服务APP 4：PC
    public static final int APP_LOGIN_TYPE = 3;

    /**
     * MyApplication reads the user name stored under this key and uses it as the key of the cached
     * user record, so the record lookup depends on this entry being present.
     */
    public static final String LOGIN_USER_NAME = "login_user_name";

    //sku的serialSellNum 0:不校验串码 1:校验串码
    public static final int SN_PERMISSION = 1;
    public static final int SN_NOT_PERMISSION = 0;

    public static final String SKU = "sku";

    //存储跳转页面数据
    public static final String INTENT_DATA = "intent_data";

    public static final String KEY_LOCAL_TOKEN = "localToken";

    public static final String KEY_SN_SEARCH_HISTORY = "key_sn_search_history";//串码查询
    public static final String KEY_AREA_SEARCH_HISTORY = "key_area_search_history";//区域查询
    public static final String KEY_SALE_EMP_SEARCH_HISTORY = "key_sale_emp_search_history";//销售员查询
    public static final String KEY_SALE_CUSTOMER_SEARCH_HISTORY = "key_sale_customer_search_history";//客户查询
    public static final String KEY_XW_CUSTOMER_SEARCH_HISTORY = "key_xw_customer_search_history";//客户查询
    public static final String KEY_XW_MARKET__SEARCH_HISTORY = "key_xw_market_search_history";
    public static final String KEY_USER = "user";//用户名,密码缓存
    public static final String BUNDLE_DATA = "bundle_data";
    public static final String RECOVERY_DATA = "recoery_data";
    public static final String RESULT_QRCODE = "result_qrcode";//扫码结果
    public static final String CAPTURE_BITMAPS = "captureBitmaps";//拍照,录像路径集合
    public static final String PROBLEM = "problem";// APP问题反馈
    public static final String KEY_PRODUCT_CART_PRODUCT_CACHE = "key_product_cart";// 普通销售
    public static final String KEY_BATCH_CART_PRODUCT_CACHE = "key_product_cart_batch";//官网(批发)销售
    public static final String KEY_RETAIL_CART_PRODUCT_CACHE = "key_product_cart_retail";//线下(零售)销售
    public static final String KEY_PRODUCT_TYPE = "key_product_type";//(批发) (线下)销售
    public static final String STORE_CUSTOMER_TYPE_PERSON = "01";//线上零售个人会员
    public static final String STORE_CUSTOMER_TYPE_COMPANY = "02";//线下零售企业会员
    public static final String NEW_CODE = "NEW_code";
    public static final String OLD_CODE = "old_code";
    public static final String GOODS_NUM = "goods_num";//商品选中数量
    public static final String FIND_GOOD_INFO = "find_good_info";//扫码结果(页面)
    /**
     * MyApplication registers its method channel under FLUTTER_CHANEL and caches its engine under
     * FLUTTER_ENGINE_ID, so any code looking up either one must use these same strings.
     */
    public static final String FLUTTER_CHANEL = "com.cmcc.flutter_all_channel";
    public static final String FLUTTER_ENGINE_ID = "my_engine_id";
    /**
     * handleDismissCall replies only to calls whose method name equals this value.
     */
    public static final String FLUTTER_NATIVE_METHOD_DISMISS = "dismiss";
    public static final String KEY_FIRST_LOGIN = "first_login";//缓存是否是第一次登录的
    public static final String KEY_USER_PERMISSION = "key_user_permission";//缓存用户权限:HashMap<String, Integer>
    public static final String KEY_ISFIRST_OPEN = "isFirstOpen";
    public static final String DIALOG_YES = "dialog_ok";
    //电子发票状态 31未开票，32待推送，33已推送
    public static final String INVOICE_NO = "31";//未开票
    public static final String INVOICE_TODO = "32";//待推送
    public static final String INVOICE_DONE = "33";//已推送
    //闹钟提醒 key
    public static final String KEY_ALARM_START_TIME = "startTime";
    public static final String KEY_ALARM_END_TIME = "endTime";
    public static final String KEY_ALARM_FULL_DAY = "fullDay";
    public static final String KEY_ALARM_STATUS = "status";//状态 1 正常 2 关闭

    /**
     * Request codes for activity results; each needs a distinct value so that returning results
     * can be told apart.
     */
    public static final int REQUEST_QRCODE = 100;
    public static final int REQUEST_QRCODE_PICK = 99;

    public static final int REQUEST_CUSTOMER_INFO = 111;

    /**
     * Authority of the FileProvider declared in the manifest, for files handed to other apps.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "iot.chinamobile.iotchannel.app.provider";

    public static final int SALE_MAX = 999;//销售商品最大数量

    /**
     * 选取码选项卡中，串码是 逗号，分号，回车分隔
     */
    public static final String BARCODE_SEPARATOR = ",|，|;|；|\r\n?|\n";

    //订单搜索
    public static final String ORDER_SEARCH_HISTORY = "order_search_history";//查询历史记录
    //扫码
    public static final String CODE_SHOP_ORDER_SEARCH_HISTORY = "code_shop_order_search_history";//扫码 子订单信息
    //传递参数
    public static final String INTENT_DATA_CANCEL_TYPE = "cancel_type";
    public static final String INTENT_DATA_POSITION = "intent_data_position";//主订单
    public static final String INTENT_DATA_POSITION_SUB = "intent_data_position_sub";//子订单
    public static final String INTENT_DATA_SUB_ORDER_ID = "intent_data_sub_order";//子订单id
    public static final String INTENT_DATA_MAIN_ORDER_ID = "intent_data_main_order";//主订单id
    public static final String INTENT_DATA_SKU_ID = "intent_data_sku_id";//商品id
    public static final String INTENT_DATA_FROM = "intent_data_from";//申请页面从哪里进入
    public static final String INTENT_DATA_PICK_ORDER_TOTAL_PRICE = "intent_data_total_price";//采购商品总金额
    public static final String INTENT_DATA_COUPON = "intent_data_coupon";//选中的优惠券
    public static final String INTENT_CUSTOMER_ID = "intent_customerId";//客户id
    public static final String INTENT_SMALL_MARKET_USER_ID = "intent_marketUserId";//小微市场员id
    public static final String INTENT_SMALL_MARKET_ID = "intent_marketId";//小微市场id
    public static final String INTENT_DATA_SELECT_SALE_EMP = "intent_data_select_sale_emp";//订单跟进, 分佣佣金接收人

    /**
     * Source retention drops the annotation at compile time, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Key {
    }


    /*
     * 压缩图片
     * @param str 图像的路径
     * @return 包装图像文件的实体
     */
    public static MultipartBody.Part uploadImg(String str, String key) {
        // Compresses the image at the given path with the helper's default settings, then wraps
        // the compressed file as an image/jpg form part named by key, using the compressed file's
        // own name as the file name.
        File file = new File(str);
        CompressHelper mCompressHelper = CompressHelper.getDefault(AppContext.getApplication());
        File fileImg = mCompressHelper.compressToFile(file);
        RequestBody requestBody = RequestBody.create(fileImg, MediaType.parse("image/jpg"));
        MultipartBody.Part part = MultipartBody.Part.createFormData(key, fileImg.getName(), requestBody);
        RequestBody.create("营业执照", MediaType.parse("multipart/form-data"));
        return part;
    }

    public static String getBaseUrl() {
        // 业务接口地址
        return pritania.kotlin.netlibrary.RetrofitManager.baseUrl();
    }

    public static String getBaseUrlH5() {
        // Always returns the primary H5 address; the backup H5 addresses in BuildConfig are not
        // consulted here.
        return BuildConfig.BASE_URL_H5;
    }

    public static String getStoreSaleCacheKey(String firmClass) {
        // Compares firmClass with the exact string 批发; every other value, including an empty
        // string, takes the else branch, and a null firmClass throws NullPointerException because
        // equals is called on it.
        if (firmClass.equals("批发")) {
            return KEY_RETAIL_CART_PRODUCT_CACHE;
        } else {
            return KEY_BATCH_CART_PRODUCT_CACHE;
        }
    }
}
