// 推送服务（MessageService）回调本地服务的接口
package com.ccrnlib;

interface ITaskCallback {
    void willConnect();
    void mqttMessageCome(String payload);
    void mqttLostCallback();
    void pushConnectSuccess();
}
