package creator.eamp.cc.contact.ui.contacts.fragment;

import creator.eamp.cc.contact.ui.saas.fragment.SaasOrganizationSubFragment;

/**
 * 即 SaasOrganizationSubFragment（组织机构的一级），旧名字的调用方沿用
 */
public class OrganizSubFragment extends SaasOrganizationSubFragment {
}
