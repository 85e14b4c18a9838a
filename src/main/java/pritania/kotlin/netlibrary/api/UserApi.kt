package pritania.kotlin.netlibrary.api

/**
 * 示例retrofit api
 */
interface UserApi {

}
