/*
 * Drives a contact multi-select screen built from an organization-tree fragment, a keyword search
 * list and a horizontal strip of chosen contacts. Selection state lives in SaasSubOrgAdapter and
 * is reached through static calls keyed by emp_pk_id. Each selection callback re-reads that state
 * into choosedData, then refreshes the strip, the search list and the fragment so the three views
 * agree. Preselected contacts arrive in the "data" extra. The toolbar action returns the chosen
 * contacts, with RESULT_OK, as an ArrayList under the same key.
 */
package com.cc.chenzhou.zy.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.adapter.C2MultSelectUsesAdapter;
import creator.eamp.cc.contact.ui.saas.adapter.SaasSubOrgAdapter;
import creator.eamp.cc.contact.ui.saas.fragment.SaasOrganizChooseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AddUserActivity extends BaseActivity implements SaasOrganizChooseFragment.OnRootContactClikcListener, C2MultSelectUsesAdapter.OnChooesedClickItemListener {
    private EditText searchEdit;
    private RecyclerView searchListView;
    private SaasOrganizChooseFragment organizFragment;
    private SaasSubOrgAdapter searchUserAdapter;
    /**
     * Holds the current search results; click positions index into this list, so it must be the
     * same list last handed to searchUserAdapter.
     */
    private ArrayList<Contact> searchDates;
    /**
     * Keyed by emp_pk_id; insertion order sets the chip order in the strip. Each selection
     * callback replaces it with the adapter's map.
     */
    protected  LinkedHashMap<String, Contact> choosedData = new LinkedHashMap<>();
    private RecyclerView choosedUseListView;
    private C2MultSelectUsesAdapter choosedUserAdapter;
    private String chooseType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        init();
    }

    /**
     * initIntentData must run first because initSelectedRv reads choosedData for its visibility
     * and adapter data.
     */
    private void init() {
        initIntentData();
        initToolbar();
        initSelectedRv();
        initSearchView();
        initFg();
    }
    private void initFg(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChooseMode", true);
        // The caller's CHOOSE_INCLUDE_SELF flag is passed through to the fragment and defaults to
        // false.
        bundle.putBoolean("CHOOSE_INCLUDE_SELF", getIntent().getBooleanExtra("CHOOSE_INCLUDE_SELF", false));
        organizFragment = new SaasOrganizChooseFragment();
        organizFragment.setArguments(bundle);
        organizFragment.setOnRootContactClikcListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, organizFragment).commit();
    }
    private void initIntentData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable("data") != null) {
                List<Contact> data = (List<Contact>) getIntent().getExtras().getSerializable("data");
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        Contact contact = data.get(i);
                        // Contacts sharing an emp_pk_id collapse to one entry: the later object
                        // replaces the value but keeps the first position.
                        choosedData.put(contact.getEmp_pk_id(), contact);
                    }
                }
            }
        }
        chooseType = getIntent().getStringExtra("chooseType");
        // Seeds the shared selection so the preselected contacts appear checked in the tree and in
        // search results.
        SaasSubOrgAdapter.setChoosedContactPKId(choosedData);
    }

    private void initSelectedRv() {
        choosedUseListView = findViewById(R.id.rc_contacts_peoples_selector);

        // The strip is hidden while nothing is chosen.
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.GONE);

        LinearLayoutManager selector_mLayoutManager = new LinearLayoutManager(this);
        selector_mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        choosedUseListView.setLayoutManager(selector_mLayoutManager);

        choosedUserAdapter = new C2MultSelectUsesAdapter(this);

        choosedUserAdapter.setOnChooesedClickItemListener(this);
        choosedUserAdapter.setData(choosedData);
        choosedUseListView.setAdapter(choosedUserAdapter);
        choosedUserAdapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.create_toolbar);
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
                if (item.getItemId() == R.id.action_mult_select) {
                    returnData();
                }
                return false;
            }
        });
    }
    private void initSearchView() {
        searchEdit = (EditText) findViewById(R.id.mul_sarch_editview);
        searchListView = (RecyclerView) findViewById(R.id.search_table_list);

        //设置RecyclerView 布局
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        searchListView.setLayoutManager(mLayoutManager);
        searchUserAdapter = new SaasSubOrgAdapter();
        searchUserAdapter.setChooseMode(true);
        searchUserAdapter.setBind(this, searchDates);

        searchListView.setAdapter(searchUserAdapter);
        searchUserAdapter.notifyDataSetChanged();
        searchUserAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View view, int position, boolean hasSelected) {
                Contact choosedContact = AddUserActivity.this.searchDates.get(position);
                SaasSubOrgAdapter.addChoosedContactPKId(choosedContact, !hasSelected);
                searchUserAdapter.notifyDataSetChanged();
                choosedData = SaasSubOrgAdapter.getChoosedContactPKId();

                choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.GONE);

                choosedUserAdapter.setData(choosedData);
                choosedUserAdapter.notifyDataSetChanged();
                // With more than five chips the strip scrolls to the newest; e.g. six chosen
                // scrolls to position 5.
                if(choosedData.size() > 5){
                    choosedUseListView.scrollToPosition(choosedData.size() - 1);
                }
                // Tells the fragment to redraw its checkboxes for the changed selection.
                organizFragment.opreateAfteChoose();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("", "FLAG------afterTextChanged=" + s);
                // The keyword is trimmed and stripped of single quotes before the query; e.g. "
                // O'Neil " becomes "ONeil". A blank keyword hides the list.
                String keyword = s.toString().trim().replaceAll("'", "");
                if (!StrUtils.isBlank(keyword)) {
                    searchListView.setVisibility(View.VISIBLE);
                    searchDates = ContactDaoHelper.getSearchResult(keyword);
                    searchUserAdapter.setContactData(searchDates);
                    searchUserAdapter.notifyDataSetChanged();
                    // The list stays shown only when the search found at least one contact.
                    searchListView.setVisibility((searchDates != null && searchDates.size() > 0) ? View.VISIBLE : View.GONE);
                } else {
                    searchListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Results keep selection order. If choosedData were null, no "data" extra would be set, yet
     * RESULT_OK is still returned.
     */
    private void returnData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<Contact> results = new ArrayList<>();
        if (choosedData != null) {
            results.addAll(choosedData.values());
            bundle.putSerializable("data", results);
        }
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRootContactChoose(Contact contact, boolean isUncheck) {
        choosedData = SaasSubOrgAdapter.getChoosedContactPKId();
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.GONE);
        choosedUserAdapter.setData(choosedData);
        choosedUserAdapter.notifyDataSetChanged();
        if(choosedData.size() > 5){
            choosedUseListView.scrollToPosition(choosedData.size() - 1);
        }
        searchUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRootFabButtonClick(String emp_pk_id, boolean isCheck) {
        choosedData = SaasSubOrgAdapter.getChoosedContactPKId();
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.GONE);
        choosedUserAdapter.setData(choosedData);
        choosedUserAdapter.notifyDataSetChanged();
        if(choosedData.size() > 5){
            choosedUseListView.scrollToPosition(choosedData.size() - 1);
        }
        searchUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickMoveItemListener(Contact contact, int possition) {
        SaasSubOrgAdapter.addChoosedContactPKId(contact, false);
        choosedData = SaasSubOrgAdapter.getChoosedContactPKId();
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.GONE);
        choosedUserAdapter.setData(choosedData);
        choosedUserAdapter.notifyDataSetChanged();
        if(choosedData.size() > 5){
            choosedUseListView.scrollToPosition(choosedData.size() - 1);
        }
        organizFragment.opreateAfteChoose();
    }
}
