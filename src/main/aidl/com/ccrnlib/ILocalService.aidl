// 本地服务（LocalService）对推送服务提供的接口
package com.ccrnlib;

interface ILocalService {
    // 终端ID：推送服务以它订阅MQTT主题
    String getClientId();
}
