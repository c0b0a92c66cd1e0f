package com.cynedor.app.main;

/**
 * 版本更新检查。MainActivity 只持有此类型的字段，检查本身在 MainActivity.goToDownloadApk 中完成。
 */
public class CheckUpdate {
}
