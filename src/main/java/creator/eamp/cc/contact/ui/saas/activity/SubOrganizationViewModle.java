/*
 * Loads the children of one org and publishes them through LiveData: saasGetChildrenOrgs fetches
 * them and, on success, posts three values for observers. contacts gets sub-orgs followed by
 * users, users gets the users alone, and isManager gets the response's manager flag as a string. A
 * failed response or one without data posts nothing, so observers keep their last values.
 */
package creator.eamp.cc.contact.ui.saas.activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngineLogic;

import creator.eamp.cc.contact.db.entity.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubOrganizationViewModle extends ViewModel {
    /**
     * Sub-orgs first, then users, each in the order the server sent them.
     */
    private final MutableLiveData<List<Contact>> contacts = new MutableLiveData<>();
    private final MutableLiveData<List<Contact>> users = new MutableLiveData<>();
    /**
     * Raw flag text; the activity treats "1" as manager.
     */
    private final MutableLiveData<String> isManager = new MutableLiveData<>();


    public MutableLiveData<List<Contact>> getContacts() {
        return contacts;
    }

    public MutableLiveData<List<Contact>> getUsers() {
        return users;
    }

    public MutableLiveData<String> getIsManager() {
        return isManager;
    }

    /**
     * Requests the children of orgId with the categoryId query parameter. The callback fills the
     * LiveData, and the method returns whatever serverCallRest returned, which may be null.
     */
    public Map<String, Object> saasGetChildrenOrgs(String orgId) {

        Map<String, Object> values = new HashMap<>();
        values.put("categoryId", DE.getGlobalVar("categoryId"));
        Map<String, Object> requestResult = ServerEngineLogic.serverCallRest("GET", "/app/v1/saasorgs/" + orgId + "/children", values, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int code, String msg, Map<String, Object> callParams) {
                // Posts only on success with a non-null "data" map; the orgs and users lists
                // inside it may be missing.
                if (isSuccess && result != null && result.get("data") != null) {
                    List<Contact> listOrg = new ArrayList<>();
                    List<Contact> listUser = new ArrayList<>();
                    List<Contact> mContactList = new ArrayList<>();
                    Map<String, Object> respData = (Map<String, Object>) result.get("data");
                    //组织机构与内部的所有成员列表
                    List<Map<String, Object>> orgs = (List<Map<String, Object>>) respData.get("orgs");
                    // A missing or empty list just yields an empty list.
                    if (orgs != null && orgs.size() > 0) {
                        for (int i = 0; i < orgs.size(); i++) {
                            Map<String, Object> contactMap = orgs.get(i);
                            // Org entries are built with true as the second argument and user
                            // entries with false.
                            Contact mContact = new Contact(contactMap, true, null);
                            listOrg.add(mContact);
                        }
                    }
                    List<Map<String, Object>> users = (List<Map<String, Object>>) respData.get("users");
                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            Map<String, Object> contactMap = users.get(i);
                            Contact mContact = new Contact(contactMap, false, null);
                            listUser.add(mContact);
                        }
                    }
                    mContactList.addAll(listOrg);
                    mContactList.addAll(listUser);
                    // postValue may be called from any thread, and LiveData delivers the value to
                    // observers on the main thread.
                    getContacts().postValue(mContactList);
                    getUsers().postValue(listUser);
                    // A missing flag becomes whatever StrUtils.o2s returns for null; the activity
                    // ignores blank values.
                    String isManagerFlag = StrUtils.o2s(respData.get("isManager"));
                    getIsManager().postValue(isManagerFlag);
                }
                return false;
            }
        }, true);

        // Returns the call's value unchanged, null included.
        if (requestResult != null) {

            return requestResult;
        }
        return null;
    }
}
