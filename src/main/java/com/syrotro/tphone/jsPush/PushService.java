package com.syrotro.tphone.jsPush;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送的自定义通用服务
 */
public class PushService extends JCommonService {
}
