package core.eamp.cc.nets.upload;

import java.util.HashMap;
import java.util.Map;

import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;

/**
 * 云存储写文件：通过 RestFileEngine 上传，remotePath 作为表单字段 "path" 一起发送
 */
public class CloudEngine {

    public static void writeFile(final String localPath, final String remotePath, final Map param, final CloudCallback callback) {
        Map<String, Object> fields = new HashMap<>();
        if (param != null) {
            fields.putAll(param);
        }
        fields.put("file", localPath);
        fields.put("path", remotePath);
        RestFileEngine.upLoadFile(fields, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String callName, Map<String, Object> result, boolean success, int code, String msg, Map<String, Object> callParams) {
                String url = success ? StrUtils.o2s(result.get("fileUrl")) : "";
                return callback != null && callback.cloudCallback(remotePath, param, url, success, success ? 100 : 0, msg);
            }
        });
    }
}
