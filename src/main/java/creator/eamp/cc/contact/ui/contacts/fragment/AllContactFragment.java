package creator.eamp.cc.contact.ui.contacts.fragment;

import creator.eamp.cc.contact.ui.saas.fragment.SaasUserChooseFragment;

/**
 * 即 SaasUserChooseFragment（全部联系人，可选择），旧名字的调用方沿用
 */
public class AllContactFragment extends SaasUserChooseFragment {
}
