package pritania.kotlin.netlibrary.api

import pritania.kotlin.netlibrary.RetrofitManager

/**
 * 示例api管理器模版
 * 可参考创建自己的api管理器
 * 可用于请求数据时简化调用
 *
 */
object SampleManager {
    /**
     * 使用lazy关键字声明懒加载
     *  mode=SYNCHRONIZED  保证多线程安全 可省略
     *  LazyThreadSafetyMode.NONE 不考虑多线程安全，减少开销
     *  LazyThreadSafetyMode.PUBLICATION 首次访问必须同步，但是之后的访问不再需要同步
     */
    val userApi: UserApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The Retrofit instance and the UserApi proxy are built once, on first access, and shared
        // by every caller after that.
        RetrofitManager.createRetrofit().create(UserApi::class.java)
    }

}
