package com.taltarex.yoidz.rings.entity;

/**
 *  描述    : 接口地址配置
 */
public class ApiConfig {
    /**
     * 接口域名; the system property api.baseUrl points it at another server
     */
    public static final String baseUrl=System.getProperty("api.baseUrl", "http://203.0.113.10/m/");

    /**
     * Paths are relative to baseUrl, which already ends in '/', so they must not start with '/'.
     */
    public static final String getPolicyInfo="api/getPolicyInfo";

    public static final String queryConfigByKey="api/queryConfigByKey";


}
