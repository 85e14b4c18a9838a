/*
 * Holds permission keys as colon-separated strings, together with the 0 and 1 flags that mark a
 * permission as denied or granted. Every member lives in the companion object, so the Serializable
 * class itself has no instance fields. appPermissionAll builds a map from permission keys to flags
 * with every entry set to userPermissionNo. That gives a starting map in which a caller can switch
 * single keys to userPermissionYes. Code outside this file compares the keys as plain strings, so
 * a constant's value must not change once permissions are stored under it.
 */
package iot.chinamobile.iotchannel.constants

import java.io.Serializable
import java.util.HashMap

/**
 * 用户权限表达式值
 */
class UserPermissionExpressionValue : Serializable {

    /**
     * Members are reached through the class name. Each const val compiles to a static field, so
     * Java code reads them directly, without the Companion qualifier. appPermissionAll is not
     * const, so Java reaches it through its getter.
     */
    companion object {

        /**
         * 用户权限是否
         */
        const val userPermissionNo = 0


        /**
         * This is a computed property: the getter runs on every read and returns a new HashMap, so
         * a write to one result never shows up in another or in a later read. Example: the result
         * maps ORDER_SALE_PERMISSION to 0, while a lookup of SALE_COMMISSION_FOR_CASH returns null
         * because that key is never added. The declared type is the read-only Map, so a caller
         * that wants to grant keys has to copy it into a mutable map first.
         */
        val appPermissionAll: Map<String, Int>
            get() {
                // HashMap keeps no key order, so code that lists these permissions must not rely
                // on the order of iteration.
                val map = HashMap<String, Int>()
                // Every entry gets this value. Starting from userPermissionNo means a key counts
                // as denied until a caller sets it to userPermissionYes.
                var perValue = userPermissionNo
                // Every key is a distinct string, so no put overwrites an earlier one. If two
                // constants ever shared a value, the map would hold one entry fewer, and both
                // names would read and write the same flag.
                map[ORDER_SALE_PERMISSION] = perValue//order:suixiao:all 	随销订单
                map[ORDER_MANAGER_PERMISSION] = perValue//order:manage:all	订单管理
                map[ORDER_AFTERSALE_PERMISSION] = perValue//order:afterSale:all	售后审批
                map[ORDER_GROUP_INVOKE_PERMISSION] = perValue//inventory:diaohuo:apply	调货
                map[ORDER_GET_CONFIRM_PERMISSION] = perValue//AppTminal:approveForTminal	领用待我确认
                map[ORDER_RETURN_CONFIRM_PERMISSION] = perValue//AppRelease:approveForReleas	归还待我确认
                map[STOCK_QUERY_PERMISSION] = perValue//inventory:select		查询
                map[STOCK_RETURN_START_PERMISSION] = perValue//AppRelease:applyForReleas	归还发起
                map[STOCK_GET_HAND_OUT_PERMISSIO] = perValue//AppTminal:applyForTminal	领用发起
                map[ORDER_GROUP_STOCK_LIST_PERMISSION] = perValue//inventory:selectmy	分组库存
                map[SALE_MY_COMMISSION] = perValue//sxgl:wdcj	佣金
                map[SALE_MY_QRCODE_SHOP] = perValue//sxgl:wdmd	门店二维码
                map[AREA_INFO_MANAGE_PERMISSION] = perValue//small-customer:page	管辖商户
                map[AREA_INFO_CUSTOMER_MANAGE_PERMISSION] = perValue//xquser:page	管辖用户
                map[AREA_XW_USER_MANAGE_PERMISSION] = perValue//xwuser:page	小微用户管理
                map[AREA_XW_MARKET_MANAGE_PERMISSION] = perValue//customer:xwmarket:page	小微门店管理
                map[VISIT_SING_PERMISSION] = perValue//gztgl:bfqd	走访签到
                map[WORK_NOTICE_PERMISSION] = perValue//gztgl:gztz	工作通知
                map[TASK_PERMISSION] = perValue//gztgl:rwlb	任务列表
                map[APPROVAL_LIST_PERMISSION] = perValue//gztgl:splb	审批列表
                map[ORDER_SALE_PICK_OUT_PERMISSION] = perValue//sxgl:xgxd	线下订单
                map[CODE_ORDER_MANAGER_PERMISSION] = perValue//sxgl:mddd	门店订单
                map[TARGET_LIST_PERMISSION] = perValue//gztgl:zblb	指标列表
                map[PERF_LIST_PERMISSION] = perValue//gztgl:jxlb	绩效列表
                map[OPERATIONAL_DATA_PERMISSION] = perValue//ywsj:yysj	运营数据
                map[STORE_BATCH_ORDER] = perValue//mdxs:pfdd	批发订单
                map[STORE_RETAIL_ORDER] = perValue//mdxs:lsxd	零售订单
                map[STORE_SCAN_ORDER] = perValue//mdxs:smxd	扫码下单
                map[RELEASE_PERMISSION] = perValue//gztgl:fbtz	发布通知
                map[SALE_MY_KPI] = perValue//sxgl:yjtj	业绩统计
                map[STORE_AFTER_SALE] = perValue//mdxs:shfwd	售后申请
                // SALE_COMMISSION_FOR_CASH and WORK_ATTENDANCE_PERMISSION are declared below but
                // never put into this map. Every other permission constant in the companion is put
                // exactly once.
                map[STORE_SALE_PICK_OUT_ORDER] = perValue//mdxs:xgxd	线下下单
                return map
            }

        /**
         * 用户权限是否
         */
        const val userPermissionYes = 1

        /**
         * 随销订单
         */
        const val ORDER_SALE_PERMISSION = "empapp:order:suixiao:all"

        /**
         * 订单管理
         */
        const val ORDER_MANAGER_PERMISSION = "empapp:order:manage:all"

        /**
         * 售后审批
         */
        const val ORDER_AFTERSALE_PERMISSION = "empapp:order:afterSale:all"

        /**
         * 调货
         */
        const val ORDER_GROUP_INVOKE_PERMISSION = "material:Appinventory:diaohuo:apply"

        /**
         * 领用待我确认
         */
        const val ORDER_GET_CONFIRM_PERMISSION = "material:AppTminal:approveForTminal"

        /**
         * 归还待我确认
         */
        const val ORDER_RETURN_CONFIRM_PERMISSION = "material:AppRelease:approveForReleas"

        /**
         * 查询
         */
        const val STOCK_QUERY_PERMISSION = "material:inventory:select"

        /**
         * 归还发起
         */
        const val STOCK_RETURN_START_PERMISSION = "material:AppRelease:applyForReleas"

        /**
         * 领用发起
         */
        const val STOCK_GET_HAND_OUT_PERMISSIO = "material:AppTminal:applyForTminal"

        /**
         * 分组库存
         */
        const val ORDER_GROUP_STOCK_LIST_PERMISSION = "material:inventory:selectmy"

        /**
         * 我的佣金
         */
        const val SALE_MY_COMMISSION = "ygapp:sxgl:wdcj"

        /**
         * 我的二维码
         */
        const val SALE_MY_QRCODE_SHOP = "ygapp:sxgl:wdmd"

        /**
         * 管辖商户
         */
        const val AREA_INFO_MANAGE_PERMISSION = "customer:small-customer:page"

        /**
         * 管辖用户
         */
        const val AREA_INFO_CUSTOMER_MANAGE_PERMISSION = "customer:xquser:page"

        /**
         * 小微用户管理
         */
        const val AREA_XW_USER_MANAGE_PERMISSION = "customer:xwuser:page"

        /**
         * 小微门店管理
         */
        const val AREA_XW_MARKET_MANAGE_PERMISSION = "customer:xwmarket:page"

        /**
         * 走访签到
         */
        const val VISIT_SING_PERMISSION = "empapp:gztgl:bfqd"

        /**
         * 工作通知
         */
        const val WORK_NOTICE_PERMISSION = "empapp:gztgl:gztz"

        /**
         * 任务列表
         */
        const val TASK_PERMISSION = "empapp:gztgl:rwlb"

        /**
         * 审批列表
         */
        const val APPROVAL_LIST_PERMISSION = "empapp:gztgl:splb"

        /**
         * 线下订单
         */
        const val ORDER_SALE_PICK_OUT_PERMISSION = "empapp:sxgl:xgxd"

        /**
         * 门店订单
         */
        const val CODE_ORDER_MANAGER_PERMISSION = "empapp:sxgl:mddd"

        /**
         * 佣金提现
         */
        const val SALE_COMMISSION_FOR_CASH = "empapp:sxgl:cjtx"

        /**
         * 指标列表
         */
        const val TARGET_LIST_PERMISSION = "empapp:gztgl:zblb"

        /**
         * 绩效列表
         */
        const val PERF_LIST_PERMISSION = "empapp:gztgl:jxlb"

        /**
         * 运营数据
         */
        const val OPERATIONAL_DATA_PERMISSION = "empapp:ywsj:yysj"

        /**
         * 批发订单
         */
        const val STORE_BATCH_ORDER = "empapp:mdxs:pfdd"

        /**
         * 零售订单
         */
        const val STORE_RETAIL_ORDER = "empapp:mdxs:lsxd"

        /**
         * 扫码下单
         */
        const val STORE_SCAN_ORDER = "empapp:mdxs:smxd"

        /**
         * 发布通知
         */
        const val RELEASE_PERMISSION = "empapp:gztgl:fbtz"

        /**
         * 工作考勤
         */
        const val WORK_ATTENDANCE_PERMISSION = "empapp:gztgl:xxxx"

        /**
         * 业绩统计
         */
        const val SALE_MY_KPI = "empapp:sxgl:yjtj"

        /**
         * 售后申请
         */
        const val STORE_AFTER_SALE = "empapp:mdxs:shfwd"

        /**
         * 线下下单
         */
        const val STORE_SALE_PICK_OUT_ORDER = "empapp:mdxs:xgxd"

    }
}
