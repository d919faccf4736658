/*
 * Holds the upgrade module's own version as a compile-time constant.
 */
package com.mirono.android.client.UpAndAu.constants;

/**
 * @Description 升级模块自身的版本
 */
public class VersionConstants {
	public static final String currentVersion = "1.0";
}
