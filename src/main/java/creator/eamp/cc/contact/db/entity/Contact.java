/*
 * Turns a server map into an address book row, with the main fields in columns and the full map
 * kept as JSON for getValue and putValue. The entry type prefixes the key, so the same server id
 * can exist once per type. Display code adds a sort letter and a selection flag, which
 * PinyinComparator and the list use. Neither survives Java serialization.
 */
package creator.eamp.cc.contact.db.entity;

import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.db.entity.RecordUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 通讯录条目（人员、组织、会话），对应表 CONTACT。
 * 服务端字段：id（或 userId）、name、avatar、sex、phone、pinyin、workNo、dept、pid；
 * 整个 Map 另存在 otherInfo 中，由 getValue 读取（isManager、count、bookType、code、contact_i_banner 等）。
 */
public class Contact implements Serializable {

    /**
     * Built as type + "_" + id. For example, type "O" with id "42" gives "O_42", so a person
     * "U_42" can coexist with it.
     */
    private String emp_pk_id;
    private String emp_id;
    private String emp_name;
    private String emp_mob;
    private String emp_head_img;
    private String emp_type;
    private String emp_py;
    private String emp_dept;
    private String emp_work_num;
    private String emp_sex;
    private String emp_ref_id;
    /**
     * JSON of the whole source map, including the fields also copied into columns.
     */
    private String otherInfo;

    // 列表用，不入库
    private transient String sortLetters;
    /**
     * transient drops both fields from Java serialization, so a deserialized copy has null
     * sortLetters and isSelected false.
     */
    public transient boolean isSelected;

    public Contact() {
    }

    /**
     * 人员
     */
    public Contact(Map<String, Object> map) {
        this(map, "U");
    }

    /**
     * 指定类型的条目，如会话成员 "Q"
     */
    public Contact(Map<String, Object> map, String type) {
        emp_id = StrUtils.o2s(map.get("id"));
        // Falls back to userId when id is blank; the key built below uses whichever value was
        // found.
        if (StrUtils.isBlank(emp_id)) {
            emp_id = StrUtils.o2s(map.get("userId"));
        }
        emp_name = StrUtils.o2s(map.get("name"));
        emp_mob = StrUtils.o2s(map.get("phone"));
        emp_head_img = StrUtils.o2s(map.get("avatar"));
        emp_sex = StrUtils.o2s(map.get("sex"));
        emp_work_num = StrUtils.o2s(map.get("workNo"));
        emp_dept = StrUtils.o2s(map.get("dept"));
        emp_ref_id = StrUtils.o2s(map.get("pid"));
        // 无拼音时用姓名，按其首字母排序
        emp_py = StrUtils.isBlank(map.get("pinyin")) ? emp_name : StrUtils.o2s(map.get("pinyin"));
        emp_type = type;
        emp_pk_id = type + "_" + emp_id;
        // The map is serialized as given, so otherInfo still holds pinyin even when emp_py fell
        // back to the name.
        otherInfo = RecordUtils.toJson(map);
    }

    /**
     * 组织（isGroup）或人员；root 不为空时其 "class" 为所属部门
     */
    public Contact(Map<String, Object> map, boolean isGroup, Map<String, Object> root) {
        // The delegated constructor first fills dept from the map's dept; it is replaced only when
        // root has a non-null class.
        this(map, isGroup ? "O" : "U");
        if (root != null && root.get("class") != null) {
            emp_dept = StrUtils.o2s(root.get("class"));
        }
    }

    /**
     * Takes every column as given: emp_pk_id is not recomputed from type and id, and otherInfo is
     * not parsed.
     */
    public Contact(String emp_pk_id, String emp_id, String emp_name, String emp_mob, String emp_head_img, String emp_type,
                   String emp_py, String emp_dept, String emp_work_num, String emp_sex, String emp_ref_id, String otherInfo) {
        this.emp_pk_id = emp_pk_id;
        this.emp_id = emp_id;
        this.emp_name = emp_name;
        this.emp_mob = emp_mob;
        this.emp_head_img = emp_head_img;
        this.emp_type = emp_type;
        this.emp_py = emp_py;
        this.emp_dept = emp_dept;
        this.emp_work_num = emp_work_num;
        this.emp_sex = emp_sex;
        this.emp_ref_id = emp_ref_id;
        this.otherInfo = otherInfo;
    }

    public boolean isUser() {
        // Members of type "Q" count as users too; "O" and "S" entries do not.
        return "U".equals(emp_type) || "Q".equals(emp_type);
    }

    public boolean isSession() {
        return "S".equals(emp_type);
    }

    public Object getValue(String key) {
        // Parses otherInfo on every call, so each read in a list costs one JSON parse.
        return RecordUtils.getOtherInfoContentMap(otherInfo).get(key);
    }

    public void putValue(String key, Object value) {
        // A read-modify-write of the whole JSON. The new value lands only in this object's
        // otherInfo; the database is not touched here.
        Map<String, Object> content = RecordUtils.getOtherInfoContentMap(otherInfo);
        content.put(key, value);
        otherInfo = RecordUtils.toJson(content);
    }

    /**
     * Same field as getEmp_name.
     */
    public String getName() {
        return emp_name;
    }

    public String getHeadImg() {
        return emp_head_img;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getEmp_pk_id() {
        return emp_pk_id;
    }

    public void setEmp_pk_id(String emp_pk_id) {
        this.emp_pk_id = emp_pk_id;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getEmp_name() {
        return emp_name;
    }

    public void setEmp_name(String emp_name) {
        this.emp_name = emp_name;
    }

    public String getEmp_mob() {
        return emp_mob;
    }

    public void setEmp_mob(String emp_mob) {
        this.emp_mob = emp_mob;
    }

    public String getEmp_head_img() {
        return emp_head_img;
    }

    public void setEmp_head_img(String emp_head_img) {
        this.emp_head_img = emp_head_img;
    }

    public String getEmp_type() {
        return emp_type;
    }

    public void setEmp_type(String emp_type) {
        this.emp_type = emp_type;
    }

    public String getEmp_py() {
        return emp_py;
    }

    public void setEmp_py(String emp_py) {
        this.emp_py = emp_py;
    }

    public String getEmp_dept() {
        return emp_dept;
    }

    public void setEmp_dept(String emp_dept) {
        this.emp_dept = emp_dept;
    }

    public String getEmp_work_num() {
        return emp_work_num;
    }

    public void setEmp_work_num(String emp_work_num) {
        this.emp_work_num = emp_work_num;
    }

    public String getEmp_sex() {
        return emp_sex;
    }

    public void setEmp_sex(String emp_sex) {
        this.emp_sex = emp_sex;
    }

    public String getEmp_ref_id() {
        return emp_ref_id;
    }

    public void setEmp_ref_id(String emp_ref_id) {
        this.emp_ref_id = emp_ref_id;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}
