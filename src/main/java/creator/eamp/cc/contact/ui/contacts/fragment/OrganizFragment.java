package creator.eamp.cc.contact.ui.contacts.fragment;

import creator.eamp.cc.contact.ui.saas.fragment.SaasOrganizChooseFragment;

/**
 * 即 SaasOrganizChooseFragment（按组织机构选人），旧名字的调用方沿用
 */
public class OrganizFragment extends SaasOrganizChooseFragment {
}
