/*
 * Multi-select contact picker with two tabbed pages, a horizontal strip of chosen people and a
 * local search list. The chosen set lives in a static map on SaasSubOrgAdapter, seeded from the
 * "data" extra in onCreate, and every view reads that map. Each change reported by a page, the
 * search list, the strip or an EventBus group post is followed by refreshChoosed and by redraws of
 * the other views. The confirm menu item returns the map's values. initTabFragment must run before
 * the ViewPager adapter is built, because it fills list_fragment.
 */
package creator.eamp.cc.contact.ui.saas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.adapter.C2MultSelectUsesAdapter;
import creator.eamp.cc.contact.ui.contacts.adapter.C2RootAdapter;
import creator.eamp.cc.contact.ui.saas.adapter.SaasSubOrgAdapter;
import creator.eamp.cc.contact.ui.saas.fragment.SaasOrganizChooseFragment;
import creator.eamp.cc.contact.ui.saas.fragment.SaasUserChooseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 多选联系人（云版本）：全部联系人和组织机构两页、已选横条和本地搜索。
 * 进来时 "data" 是已选的人，确定后以 "data"（ArrayList<Contact>，按选中先后）返回。
 * 子类可在 initTabFragment 里换掉两页。
 */
public class SaasMultiSelectActivity extends BaseActivity implements SaasOrganizChooseFragment.OnRootContactClikcListener,
        C2MultSelectUsesAdapter.OnChooesedClickItemListener, SaasUserChooseFragment.OnAllUserClickChooseModelListener {

    /**
     * Page fragments in tab order; they must line up with the two titles given to C2RootAdapter.
     */
    protected List<Fragment> list_fragment;
    /**
     * Every selection handler calls this field and organizFragment directly, so an initTabFragment
     * override must still assign both.
     */
    protected SaasUserChooseFragment allContactFragment;
    protected SaasOrganizChooseFragment organizFragment;

    /**
     * Keyed by emp_pk_id in insertion order; after refreshChoosed it is the same map
     * SaasSubOrgAdapter holds.
     */
    protected LinkedHashMap<String, Contact> choosedData;
    private RecyclerView choosedUseListView;
    private C2MultSelectUsesAdapter choosedUserAdapter;

    private RecyclerView searchListView;
    private SaasSubOrgAdapter searchUserAdapter;
    /**
     * Null until the first non-blank search; the search adapter is bound to null and receives
     * results later through setContactData.
     */
    private ArrayList<Contact> searchDates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c2_contact_choose);
        setImageToolbar(R.id.choose_bar_layout, R.drawable.appbar_head_bac, false);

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
                if (item.getItemId() == R.id.action_mult_select) {
                    returnData();
                }
                return false;
            }
        });

        choosedData = new LinkedHashMap<>();
        // Duplicate emp_pk_id values collapse to one entry: a LinkedHashMap keeps the first
        // position but stores the later Contact. Example: [A(pk 1), B(pk 2), A2(pk 1)] gives order
        // 1, 2 with A2 as the value for 1.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("data") != null) {
            for (Contact contact : (List<Contact>) getIntent().getExtras().getSerializable("data")) {
                choosedData.put(contact.getEmp_pk_id(), contact);
            }
        }
        // Publishing the seeded map before any page exists lets the pages and the search list draw
        // these people as checked from the start.
        SaasSubOrgAdapter.setChoosedContactPKId(choosedData);

        choosedUseListView = findViewById(R.id.rc_contacts_peoples_selector);
        LinearLayoutManager stripManager = new LinearLayoutManager(this);
        stripManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        choosedUseListView.setLayoutManager(stripManager);
        choosedUserAdapter = new C2MultSelectUsesAdapter(this);
        choosedUserAdapter.setOnChooesedClickItemListener(this);
        choosedUseListView.setAdapter(choosedUserAdapter);
        // Shows the strip at once for preselected people; with an empty map it is INVISIBLE, which
        // keeps its height in the layout.
        refreshChoosed();

        // 两页都处于选择模式（读取 "isChooseMode"）
        Bundle cargo = new Bundle();
        cargo.putBoolean("isChooseMode", true);
        String chooseType = getIntent().getStringExtra("chooseType");
        if (!StrUtils.isBlank(chooseType)) {
            cargo.putString("chooseType", chooseType);
        }
        // The same Bundle object becomes the arguments of both pages; CHOOSE_INCLUDE_SELF falls
        // back to false when the caller leaves it out.
        cargo.putBoolean("CHOOSE_INCLUDE_SELF", getIntent().getBooleanExtra("CHOOSE_INCLUDE_SELF", false));
        list_fragment = new ArrayList<>();
        initTabFragment(cargo);

        ArrayList<String> titles = new ArrayList<>();
        titles.add("联系人");
        titles.add("组织");
        TabLayout tabLayout = findViewById(R.id.tab_home_layout);
        ViewPager viewPager = findViewById(R.id.viewpager_home);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // With only two pages this limit keeps both alive while switching tabs, so the pager does
        // not tear one down and rebuild it.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new C2RootAdapter(getSupportFragmentManager(), list_fragment, titles));
        tabLayout.setupWithViewPager(viewPager);

        initSearchView();
        // 从群组里选出的成员（SaasGroupMemberActivity 经 EventBus 送来）
        EventBus.getDefault().register(this);
    }

    protected void initTabFragment(Bundle cargo) {
        allContactFragment = new SaasUserChooseFragment();
        allContactFragment.setArguments(cargo);
        allContactFragment.setOnAllUserClickChooseModelListener(this);
        organizFragment = new SaasOrganizChooseFragment();
        organizFragment.setArguments(cargo);
        organizFragment.setOnRootContactClikcListener(this);
        list_fragment.add(allContactFragment);
        list_fragment.add(organizFragment);
    }

    private void initSearchView() {
        EditText searchEdit = findViewById(R.id.mul_sarch_editview);
        searchListView = findViewById(R.id.search_table_list);
        searchListView.setLayoutManager(new LinearLayoutManager(this));
        searchUserAdapter = new SaasSubOrgAdapter();
        searchUserAdapter.setChooseMode(true);
        searchUserAdapter.setBind(this, searchDates);
        searchListView.setAdapter(searchUserAdapter);
        searchUserAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View v, int position, boolean isChecked) {
                // Passes the opposite of the row's current checked flag, so a tap flips that
                // person in the shared map. Every other view is then redrawn, since search results
                // can appear in all of them.
                SaasSubOrgAdapter.addChoosedContactPKId(searchDates.get(position), !isChecked);
                searchUserAdapter.notifyDataSetChanged();
                refreshChoosed();
                allContactFragment.justRefreshListViewUI();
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
                // Trims the key and removes single quotes before querying; example: "O'Brien "
                // becomes "OBrien".
                String searchkey = s.toString().trim().replaceAll("'", "");
                if (!StrUtils.isBlank(searchkey)) {
                    searchDates = ContactDaoHelper.getSearchResult(searchkey);
                    searchUserAdapter.setContactData(searchDates);
                    searchUserAdapter.notifyDataSetChanged();
                    // A null or empty result hides the list, as a blank key does in the else
                    // branch; the earlier results stay in searchDates.
                    searchListView.setVisibility(searchDates != null && searchDates.size() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    searchListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 已选横条按共享的选中集合重画
     */
    private void refreshChoosed() {
        // Re-reads the shared map so the field and the strip match what the pages and the search
        // list have changed.
        choosedData = SaasSubOrgAdapter.getChoosedContactPKId();
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        choosedUserAdapter.setData(choosedData);
        choosedUserAdapter.notifyDataSetChanged();
        // Past five entries the strip jumps to the newest one; example: with 7 chosen it scrolls
        // to position 6.
        if (choosedData.size() > 5) {
            choosedUseListView.scrollToPosition(choosedData.size() - 1);
        }
    }

    /**
     * No threadMode is given, so EventBus delivers on the posting thread; the view updates here
     * need that thread to be the main one.
     */
    @Subscribe
    public void onGroupMembersChoosed(List<Contact> members) {
        for (Contact contact : members) {
            // Each member is added with true, the same flag the other paths use for selecting.
            SaasSubOrgAdapter.addChoosedContactPKId(contact, true);
        }
        refreshChoosed();
        allContactFragment.justRefreshListViewUI();
        organizFragment.opreateAfteChoose();
        searchUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRootContactChoose(Contact contact, boolean checked) {
        // The organization page has already updated the map, so only the strip, the all-contacts
        // page and the search list are redrawn.
        refreshChoosed();
        allContactFragment.justRefreshListViewUI();
        searchUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRootFabButtonClick(String orgId, boolean checked) {
        refreshChoosed();
        allContactFragment.justRefreshListViewUI();
        searchUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAllUserSomeOneClickChooseModel(Contact contact, boolean checked) {
        // The all-contacts page has already updated the map, so only the strip, the organization
        // page and the search list are redrawn.
        refreshChoosed();
        organizFragment.opreateAfteChoose();
        searchUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickMoveItemListener(Contact contact, int pos) {
        // Removing from the strip passes false, then redraws every view because that person may be
        // shown in any of them.
        SaasSubOrgAdapter.addChoosedContactPKId(contact, false);
        refreshChoosed();
        organizFragment.opreateAfteChoose();
        allContactFragment.justRefreshListViewUI();
        searchUserAdapter.notifyDataSetChanged();
    }

    /**
     * 以 "data" 返回已选的人（按选中先后）
     */
    private void returnData() {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        // Copies the values into an ArrayList, which is Serializable, in selection order; an empty
        // selection still returns RESULT_OK with an empty list.
        bundle.putSerializable("data", new ArrayList<>(SaasSubOrgAdapter.getChoosedContactPKId().values()));
        result.putExtras(bundle);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops group posts from reaching the activity while it is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
