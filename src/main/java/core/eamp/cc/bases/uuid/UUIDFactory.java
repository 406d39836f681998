package core.eamp.cc.bases.uuid;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The device id: made once and kept in the file "deviceid" of a folder, which MessageService reads
 * back for its MQTT client id.
 */
public class UUIDFactory {
    private static final String FILE_NAME = "deviceid";

    public static String generateUUIDbyJava(Context context, String dir) {
        String path = new File(dir, FILE_NAME).getPath();
        String id = readFileData(path);
        if (id.length() > 0) {
            return id;
        }
        id = UUID.uuid();
        try {
            new File(dir).mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(id.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * @return the file's text, or "" when it can't be read
     */
    public static String readFileData(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = in.read(bytes);
            in.close();
            return read <= 0 ? "" : new String(bytes, 0, read, "UTF-8").trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
