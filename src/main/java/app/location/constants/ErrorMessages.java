/*
 * Fixed Chinese user-facing texts for location failures, numbered 01 to 19 as implicitly public
 * static final interface constants, covering GPS and permission state, empty parameters, network
 * and XML faults, key errors, startup failures, mock locations and coordinate conversion.
 */
package app.location.constants;

/**
 * 定位错误信息
 */
public interface ErrorMessages {

    String errorMessage01="未开启GPS";
    String errorMessage02="缺少定位权限";
    String errorMessage03="重要参数为空";
    String errorMessage04="定位失败，由于设备仅扫描到单个wifi，不能精准的计算出位置信息";
    String errorMessage05="获取到的请求参数为空";
    String errorMessage06="网络连接异常";
    /**
     * The trailing space is part of the constant, so any equality check against this text must
     * include it.
     */
    String errorMessage07="解析XML出错 ";
    String errorMessage08="定位结果错误";
    String errorMessage09="KEY错误";
    String errorMessage10="其他错误";
    String errorMessage11="初始化异常";
    String errorMessage12="定位服务启动失败";
    String errorMessage13="错误的基站信息";
    String errorMessage14="网络定位失败，请检查设备是否插入sim卡、开启移动网络或开启了wifi模块";
    String errorMessage15="GPS定位失败，可用卫星数不足";
    String errorMessage16="定位位置可能被模拟 ";
    String errorMessage17="定位失败，飞行模式下关闭了WIFI开关，请关闭飞行模式或者打开WIFI开关";
    String errorMessage18="定位失败，没有检查到SIM卡，并且关闭了WIFI开关，请打开WIFI开关或者插入SIM卡";
    String errorMessage19="定位坐标系转换失败";



}
