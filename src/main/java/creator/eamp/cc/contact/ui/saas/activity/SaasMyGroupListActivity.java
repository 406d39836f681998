package creator.eamp.cc.contact.ui.saas.activity;

/**
 * 通讯录的"群组"入口：我的群组列表，即 SaasChoseMyGroupActivity 的浏览模式（点击看成员）
 */
public class SaasMyGroupListActivity extends SaasChoseMyGroupActivity {
}
