/*
 * Loads the direct children of one organization node from the SaaS org service and publishes them
 * to observers through LiveData. saasGetChildrenOrgs sends a GET carrying the global categoryId.
 * When the response succeeds and has data, its callback turns the child orgs and users into
 * Contact objects and posts three values: the combined list (orgs first, then users), the users
 * alone, and the manager flag as a string. Screens observe these through the three getters, and
 * postValue lets the callback deliver from any thread.
 */
package creator.eamp.cc.contact.ui.contacts.viewmodle;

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
     * Combined child list: org entries come first, then user entries.
     */
    private final MutableLiveData<List<Contact>> contacts = new MutableLiveData<>();
    private final MutableLiveData<List<Contact>> users = new MutableLiveData<>();

    /**
     * Raw manager flag converted with StrUtils.o2s, so screens compare strings rather than
     * booleans.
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
     * Returns whatever serverCallRest returns, which may be null. The LiveData fields change only
     * from the callback, and only when flag is true and the response has a "data" map; on any
     * other response the previous values stay in place.
     */
    public Map<String, Object> saasGetChildrenOrgs(String orgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        Map<String, Object> res = ServerEngineLogic.serverCallRest("GET", "/app/v1/saasorgs/" + orgId + "" + "/children", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String,Object> result, boolean flag, int resultCode, String message, Map<String,Object> callParams) {
                if (flag&&result!=null&&result.get("data")!=null) {
                    List<Contact> orgs = new ArrayList<>();
                    List<Contact> users = new ArrayList<>();
                    List<Contact> contacts = new ArrayList<>();
                    // The local lists named users and contacts shadow the fields, which is why the
                    // posts below qualify the fields with SubOrganizationViewModle.this.
                    Map<String, Object> data = (Map<String, Object>) result.get("data");
                    List<Map<String, Object>> m_orgs = (List<Map<String, Object>>) data.get("orgs");
                    if (m_orgs != null && m_orgs.size()>0) {
                        for (int i = 0; i < m_orgs.size(); i++) {
                            Map<String, Object> mtemp = m_orgs.get(i);
                            // The boolean marks the entry as an org; user entries below pass
                            // false.
                            Contact temp = new Contact(mtemp, true, null);
                            orgs.add(temp);
                        }
                    }
                    List<Map<String, Object>> m_users = (List<Map<String, Object>>) data.get("users");
                    if (m_users != null && m_users.size()>0) {
                        for (int i = 0; i < m_users.size(); i++) {
                            Map<String, Object> mtemp = m_users.get(i);
                            Contact temp = new Contact(mtemp, false, null);
                            users.add(temp);
                        }
                    }
                    //合并集合
                    contacts.addAll(orgs);
                    contacts.addAll(users);

                    // Example: 2 orgs and 3 users give contacts 5 entries (indexes 0–1 are orgs),
                    // while users receives only the 3 user entries.
                    SubOrganizationViewModle.this.contacts.postValue(contacts);
                    SubOrganizationViewModle.this.users.postValue(users);

                    String isM = StrUtils.o2s(data.get("isManager"));
                    SubOrganizationViewModle.this.isManager.postValue(isM);
                }
                return false;
            }
        }, true);
        if (res!=null){
            return res;
        }
        return null;
    }



}
