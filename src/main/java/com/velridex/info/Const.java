/*
 * Holds two fixed base URL strings as public static constants.
 */
package com.velridex.info;

//定义常量
public class Const {
    // 线上
    public static final String ACTION_URL = "http://www.app-host.example/";
    public static final String OLD_URL = "http://www.old-host.example/";//域名
}
