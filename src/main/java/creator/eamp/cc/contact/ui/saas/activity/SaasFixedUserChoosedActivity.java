/*
 * Shows a fixed list of contacts handed in through the "choose" extra, lets the user tick contacts
 * and returns the ticked ones to the caller. The selection lives in one map held at class level by
 * C2SubOrganizAdapter, seeded from the "choosed" extra. The vertical list's click handler and the
 * horizontal strip's remove handler both write to that map, read it back into choosedHorizonData,
 * and refresh both lists. The toolbar action then returns the map's values under "data" with
 * RESULT_OK.
 */
package creator.eamp.cc.contact.ui.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.ui.adapter.HeaderAndFooterWrapper;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.adapter.C2AllContactAdapter;
import creator.eamp.cc.contact.ui.contacts.adapter.C2MultSelectUsesAdapter;
import creator.eamp.cc.contact.ui.contacts.adapter.C2SubOrganizAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SaasFixedUserChoosedActivity extends BaseActivity {

    /**
     * Compared only against "CHOOSE_TYPE_SINGLE"; when the extra is missing it is null, the
     * comparison is false, and selection behaves as multi-select.
     */
    private String chooseType = "";// 是否多选
    /**
     * Never changed in this class, so every list tap takes the toggle path.
     */
    private boolean isChooseMode = true;// 是否可选状态
    private List<Contact> contactVerticalData;// 列表数据
    private RecyclerView recyclerVerticalView;// 上下滑动view
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private C2AllContactAdapter c2AllContactAdapter;// view的数据适配器
    private RecyclerView choosedHorizonListView;// 选中联系人左右滑动展示view
    private C2MultSelectUsesAdapter choosedHorizonAdapter;// 选中联系人左右滑动展示view数据适配器
    /**
     * Keyed by getEmp_pk_id, so a contact is held once per id, and insertion order sets the order
     * shown in the strip and returned. After the first tap it is replaced by the map returned from
     * C2SubOrganizAdapter.getChoosedContactPKId().
     */
    private LinkedHashMap<String, Contact> choosedHorizonData;// 选中联系人左右滑动展示view数据源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c2_contact_choose);
        setImageToolbar(R.id.choose_bar_layout,R.drawable.appbar_head_bac,false);
        Toolbar toolbar = findViewById(R.id.create_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("选择联系人");
        getMenuInflater().inflate(R.menu.menu_contacts_mult_select_contact, toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Confirms the choice; any other menu item is ignored.
                if (itemId == R.id.action_mult_select) {
                    returnData();
                }
                return false;
            }
        });
        // The layout is shared with other screens, so the tabs, search box and pager are hidden,
        // and the search list is reused as the contact list with the selector strip above it.
        findViewById(R.id.tab_home_layout).setVisibility(View.GONE);
        findViewById(R.id.rc_contacts_peoples_selector).setVisibility(View.VISIBLE);
        findViewById(R.id.mul_sarch_editview).setVisibility(View.GONE);
        findViewById(R.id.viewpager_home).setVisibility(View.GONE);
        findViewById(R.id.search_table_list).setVisibility(View.VISIBLE);
        recyclerVerticalView= findViewById(R.id.search_table_list);
        chooseType = getIntent().getStringExtra("chooseType");
        choosedHorizonData = new LinkedHashMap<>();
        contactVerticalData = new ArrayList<>();
        // Without a "choose" list the vertical list stays empty; items are copied one by one into
        // this activity's own list.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("choose") != null) {
            List<Contact> mData = (List<Contact>) getIntent().getExtras().getSerializable("choose");
            for (int i = 0; i < mData.size(); i++) {
                Contact contact = mData.get(i);
                contactVerticalData.add(contact);
            }
        }
        // Pre-selected contacts; a duplicate pk id keeps the later contact, in the earlier
        // position.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("choosed") != null) {
            List<Contact> chooseMData = (List<Contact>) getIntent().getExtras().getSerializable("choosed");
            for (int i = 0; i < chooseMData.size(); i++) {
                Contact contact = chooseMData.get(i);
                choosedHorizonData.put(contact.getEmp_pk_id(), contact);
            }
        }
        // Installs the pre-selected map as the shared selection that both click handlers later
        // change and read back.
        C2SubOrganizAdapter.setChoosedContactPKId(choosedHorizonData);
        choosedHorizonListView = findViewById(R.id.rc_contacts_peoples_selector);
        // INVISIBLE rather than GONE keeps the strip's space, so the list below does not shift
        // when the first contact is picked or the last is removed.
        choosedHorizonListView.setVisibility(choosedHorizonData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        // setting layoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        choosedHorizonListView.setLayoutManager(layoutManager);

        // horizon rv
        choosedHorizonAdapter = new C2MultSelectUsesAdapter(this);
        choosedHorizonAdapter.setOnChooesedClickItemListener(new C2MultSelectUsesAdapter.OnChooesedClickItemListener() {
            @Override
            public void onClickMoveItemListener(Contact contact, int position) {
                // Tapping a contact in the strip deselects it in the shared map. The wrapper
                // refresh below makes the vertical list drop that row's tick too.
                // mHeaderAndFooterWrapper is created in initContactList before any tap can arrive.
                C2SubOrganizAdapter.addChoosedContactPKId(contact, false);
                choosedHorizonData = C2SubOrganizAdapter.getChoosedContactPKId();
                choosedHorizonListView.setVisibility(choosedHorizonData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                choosedHorizonAdapter.setData(choosedHorizonData);
                choosedHorizonAdapter.notifyDataSetChanged();
                // Past five selections the strip scrolls to the newest; for example, with 6
                // selected it scrolls to index 5.
                if(choosedHorizonData.size()>5)choosedHorizonListView.scrollToPosition(choosedHorizonData.size() - 1);
                mHeaderAndFooterWrapper.notifyDataSetChanged();
            }
        });
        choosedHorizonAdapter.setData(choosedHorizonData);
        choosedHorizonListView.setAdapter(choosedHorizonAdapter);
        choosedHorizonAdapter.notifyDataSetChanged();

        final Bundle mBundles = new Bundle();
        mBundles.putBoolean("isChoose", true);
        if (!StrUtils.isBlank(chooseType)) {
            mBundles.putString("chooseType", chooseType);
        }
        initContactList();
    }

    /**
     * Returns the selection in insertion order; the result carries no "data" key only when the map
     * is null, and RESULT_OK is set either way.
     */
    private void returnData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        List<Contact> datas = new ArrayList<>();
        if (choosedHorizonData != null) {
            datas.addAll(choosedHorizonData.values());
            // The ArrayList is itself Serializable, so the cast holds.
            bundle.putSerializable("data", (Serializable) datas);
        }

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initContactList() {
        recyclerVerticalView.setLayoutManager(new LinearLayoutManager(this));
        c2AllContactAdapter = new C2AllContactAdapter();
        c2AllContactAdapter.setBind(this, contactVerticalData);
        c2AllContactAdapter.setChooseMode(isChooseMode);
        // Every later refresh goes through this wrapper rather than the inner adapter, so the
        // wrapper stays in sync with the data it wraps.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(c2AllContactAdapter);
        recyclerVerticalView.setAdapter(mHeaderAndFooterWrapper);
        c2AllContactAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View v, int position, boolean isChoosed) {
                // The position indexes contactVerticalData directly, which holds because no header
                // or footer is added to the wrapper here.
                final Contact data = contactVerticalData.get(position);
                if (isChooseMode) {
                    // Single mode empties the map first, so at most one contact stays selected.
                    // Tapping the contact that is already selected clears the map and then stores
                    // false, which leaves nothing selected.
                    if ("CHOOSE_TYPE_SINGLE".equals(chooseType))
                        C2SubOrganizAdapter.getChoosedContactPKId().clear();
                    // isChoosed is the row's current state, so passing its negation toggles it: a
                    // ticked row becomes unticked, and the reverse.
                    C2SubOrganizAdapter.addChoosedContactPKId(data, !isChoosed);// 将状态填入集合中
                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                    choosedHorizonData = C2SubOrganizAdapter.getChoosedContactPKId();
                    choosedHorizonListView.setVisibility(choosedHorizonData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                    choosedHorizonAdapter.setData(choosedHorizonData);// 保存所有数据用于展示
                    choosedHorizonAdapter.notifyDataSetChanged();
                    if(choosedHorizonData.size()>5)choosedHorizonListView.scrollToPosition(choosedHorizonData.size() - 1);
                }
            }
        });
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }


}
