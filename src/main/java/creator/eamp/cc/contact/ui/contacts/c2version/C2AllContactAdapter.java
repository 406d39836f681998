package creator.eamp.cc.contact.ui.contacts.c2version;

import creator.eamp.cc.contact.ui.saas.adapter.SaasAllContactAdapter;

/**
 * 即 SaasAllContactAdapter（同一份 A-Z 列表），旧名字的调用方沿用
 */
public class C2AllContactAdapter extends SaasAllContactAdapter {
}
