/*
 * Shows a fixed list of contacts passed in by the caller, lets the user pick from it, and hands
 * the picks back as the activity result. The contacts under the "choose" extra fill the vertical
 * list, and the ones under "choosed" start out selected. The selection itself is held in
 * C2SubOrganizAdapter's class-level map: every click writes to it, then re-reads it to refresh the
 * horizontal strip of picks. The menu's confirm item calls returnData, which returns that map's
 * values in insertion order under "data".
 */
package creator.eamp.cc.contact.ui.contacts.activity;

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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 固定人员
 */
public class FixedUserChoosedActivity extends BaseActivity {

    private RecyclerView recyclerVerticalView;
    private RecyclerView choosedHorizonListView;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private C2MultSelectUsesAdapter choosedHorizonAdapter;
    private LinkedHashMap<String, Contact> choosedHorizonData;
    private List<Contact> contactVerticalData;
    private C2AllContactAdapter c2AllContactAdapter;

    /**
     * Read from the intent in onCreate; only "CHOOSE_TYPE_SINGLE" switches to single choice, and
     * any other value, including null, keeps multi-select.
     */
    private String chooseType = "";
    /**
     * Never changed in this class, so item clicks always take the selection path in
     * initContactList.
     */
    private boolean isChooseMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c2_contact_choose);
        setImageToolbar(R.id.choose_bar_layout, R.drawable.appbar_head_bac, false);
        Toolbar mToolbar = findViewById(R.id.create_toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setTitle("选择联系人");
        getMenuInflater().inflate(R.menu.menu_contacts_mult_select_contact, mToolbar.getMenu());
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false below does not mark the click as handled; confirming always
                // sends the current selection back and finishes.
                if (item.getItemId() == R.id.action_mult_select) { //确定多选
                    returnData();
                }
                return false;
            }
        });

        findViewById(R.id.tab_home_layout).setVisibility(View.GONE);
        findViewById(R.id.rc_contacts_peoples_selector).setVisibility(View.VISIBLE);
        findViewById(R.id.mul_sarch_editview).setVisibility(View.GONE);
        findViewById(R.id.viewpager_home).setVisibility(View.GONE);
        findViewById(R.id.search_table_list).setVisibility(View.VISIBLE);
        recyclerVerticalView = findViewById(R.id.search_table_list);

        chooseType = getIntent().getStringExtra("chooseType");
        choosedHorizonData = new LinkedHashMap<>();
        contactVerticalData = new ArrayList<>();
        // Without a "choose" list the vertical list stays empty, and nothing can be picked except
        // the preselected entries already in the strip.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("choose") != null) {
            List<Contact> _list = (List<Contact>) getIntent().getExtras().getSerializable("choose");
            for (int i = 0; i < _list.size(); i++) {
                Contact contact = _list.get(i);
                contactVerticalData.add(contact);
            }
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("choosed") != null) {
            List<Contact> _list = (List<Contact>) getIntent().getExtras().getSerializable("choosed");
            for (int i = 0; i < _list.size(); i++) {
                Contact contact = _list.get(i);
                // Keyed by emp_pk_id, so two entries with the same id collapse into one, and the
                // later one wins. LinkedHashMap keeps the order they arrived in, which is the
                // order the strip shows.
                choosedHorizonData.put(contact.getEmp_pk_id(), contact);
            }
        }

        // From here on the selection lives in C2SubOrganizAdapter. Each handler changes it there,
        // then reassigns choosedHorizonData from getChoosedContactPKId rather than editing the
        // local map.
        C2SubOrganizAdapter.setChoosedContactPKId(choosedHorizonData);
        choosedHorizonListView = findViewById(R.id.rc_contacts_peoples_selector); //底下的列表。
        // INVISIBLE hides an empty strip but keeps its layout space, so the list above does not
        // shift as picks come and go.
        choosedHorizonListView.setVisibility(choosedHorizonData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        choosedHorizonListView.setLayoutManager(mLinearLayoutManager);
        choosedHorizonAdapter = new C2MultSelectUsesAdapter(this);
        choosedHorizonAdapter.setOnChooesedClickItemListener(new C2MultSelectUsesAdapter.OnChooesedClickItemListener() {
            @Override
            public void onClickMoveItemListener(Contact contact, int position) { //移出离开
                C2SubOrganizAdapter.addChoosedContactPKId(contact, false); //移除
                choosedHorizonData = C2SubOrganizAdapter.getChoosedContactPKId();
                choosedHorizonListView.setVisibility(choosedHorizonData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                choosedHorizonAdapter.setData(choosedHorizonData);
                choosedHorizonAdapter.notifyDataSetChanged();
                // Only a longer strip is scrolled to its end. For example, with 7 picks it jumps
                // to position 6, and with 5 or fewer it stays put.
                if (choosedHorizonData.size() > 5) {
                    choosedHorizonListView.scrollToPosition(choosedHorizonData.size() - 1);
                }
                // Rebinds the vertical list so the contact removed from the strip no longer shows
                // as picked there.
                mHeaderAndFooterWrapper.notifyDataSetChanged();
            }
        });

        choosedHorizonAdapter.setData(choosedHorizonData);
        choosedHorizonListView.setAdapter(choosedHorizonAdapter);
        choosedHorizonAdapter.notifyDataSetChanged();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isChoose", true);
        if (!StrUtils.isBlank(chooseType)) {
            bundle.putString("chooseType", chooseType);
        }
        initContactList();
    }


    /**
     * 回传数据
     */
    private void returnData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<Contact> list = new ArrayList<>();
        // The ArrayList copy keeps the map's insertion order and is what gets serialized; if the
        // map were null, the result would carry no "data" key.
        if (choosedHorizonData != null) {
            list.addAll(choosedHorizonData.values());
            bundle.putSerializable("data", list);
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
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(c2AllContactAdapter);
        recyclerVerticalView.setAdapter(mHeaderAndFooterWrapper);
        c2AllContactAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View view, int position, boolean _b) {
                // The position indexes contactVerticalData directly, the same list passed to
                // setBind below.
                Contact contact = contactVerticalData.get(position);
                if (isChooseMode) {
                    // Clearing first leaves at most one pick. If the tapped contact was already
                    // picked, the call below then removes it and the selection ends up empty.
                    if ("CHOOSE_TYPE_SINGLE".equals(chooseType)) { //单选时先清空已选
                        C2SubOrganizAdapter.getChoosedContactPKId().clear();
                    }
                    // A false second argument removes the contact, as in the strip's remove
                    // handler. Passing !_b therefore removes a contact reported as already picked
                    // and adds one that was not.
                    C2SubOrganizAdapter.addChoosedContactPKId(contact, !_b);
                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                    choosedHorizonData = C2SubOrganizAdapter.getChoosedContactPKId();
                    choosedHorizonListView.setVisibility(choosedHorizonData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                    choosedHorizonAdapter.setData(choosedHorizonData);
                    choosedHorizonAdapter.notifyDataSetChanged();
                    if (choosedHorizonData.size() > 5) {
                        choosedHorizonListView.scrollToPosition(choosedHorizonData.size() - 1);
                    }
                }
            }
        });

        // Initial bind, so rows for the preselected contacts draw in their picked state.
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

}
