package com.minolor.yhsh.bean;

/**
 * 用于app更新的
 * @var versioncode int 当前最新版本号
 * @var mincode int 强制更新版本号
 * @var url string apk下载路径
 * @var title string 版本标题
 * @var descr string 详情
 * @var releasetime int 更新时间戳
 */
public class VersionInfo extends Response {

	public int versioncode;
	/**
	 * Versions whose code is below mincode must update. Versions between mincode and versioncode
	 * may only be offered the update.
	 */
	public int mincode;
	public String url;
	public String title;
	public String descr;
	public int releasetime;
}
