package core.eamp.cc.nets.http;

import java.util.Map;

/**
 * The answer of a server call, on OkHttp's thread.
 */
public interface ServerCallback {
    /**
     * @param callName   the call's name, or its path for a REST call
     * @param result     {"data": body} on 200, null on 204, {"errorData": body} on an error
     * @param success    whether the call succeeded
     * @param code       the HTTP status, -1 when the server was not reached
     * @param msg        a message to show
     * @param callParams the parameters the call was made with
     * @return unused
     */
    boolean serverCallback(String callName, Map<String, Object> result, boolean success, int code, String msg, Map<String, Object> callParams);
}
