package creator.eamp.cc.contact.ui.contacts.c2version;

import creator.eamp.cc.contact.ui.saas.adapter.SaasSubOrgAdapter;

/**
 * 即 SaasSubOrgAdapter（同一份列表与选中集合），旧名字的调用方沿用
 */
public class C2SubOrganizAdapter extends SaasSubOrgAdapter {
}
