package com.cynedor.app.main.message.bean;

/**
 * 录音和备注的一项（只经 Gson 存取）。
 */
public class RecordItem {
}
