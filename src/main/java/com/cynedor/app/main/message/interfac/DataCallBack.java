/*
 * Callback that receives a JPush IM ContactNotifyEvent so the implementer can update its contact
 * list.
 */
package com.cynedor.app.main.message.interfac;

import cn.jpush.im.android.api.event.ContactNotifyEvent;

/**
 * 更新联系人列表
 * 
 * @ClassName: DataCallBack
 */
public interface DataCallBack {
	public void onCallback(ContactNotifyEvent notify);
}
