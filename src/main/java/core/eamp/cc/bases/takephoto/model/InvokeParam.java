/*
 * Records one call made on the TakePhoto proxy so it can be replayed: once permission is granted,
 * PermissionManager.handlePermissionsResult invokes the method on the proxy with the same
 * arguments.
 */
package core.eamp.cc.bases.takephoto.model;

import java.lang.reflect.Method;

/**
 * 一次 TakePhoto 方法调用（代理对象、方法、参数），权限就绪后可再调用一次
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
