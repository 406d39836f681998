/*
 * Holds the sign-in dictionary response. Field names match the JSON keys, so czzy_sign keeps its
 * underscore.
 */
package creator.eamp.cc.sign.ui.bean;

import java.util.List;
import java.util.Map;

/**
 * 签到字典：GET /udp/v1/dictionaries?code=[czzy_sign] 的 data，
 * {"czzy_sign":{"options":[{"name","value"}],"desc"}}
 */
public class SignDictBean {

    private CzzySign czzy_sign;

    public CzzySign getCzzy_sign() {
        return czzy_sign;
    }

    public static class CzzySign {
        /**
         * Raw maps keyed "name" and "value"; ActionSheetDialog shows its items by the same "name"
         * key.
         */
        private List<Map<String, Object>> options;

        public List<Map<String, Object>> getOptions() {
            return options;
        }
    }
}
