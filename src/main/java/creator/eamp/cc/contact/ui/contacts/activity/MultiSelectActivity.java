/*
 * Runs a contact picker where the user ticks people from a "contacts" tab, an "organization" tab
 * or a search list, and hands the chosen contacts back to the caller. The selection lives in
 * static state on C2SubOrganizAdapter: onCreate seeds it from the "data" extra, and each pick goes
 * through that adapter. Each of the four callbacks then reads the map back into choosedData,
 * redraws the horizontal strip of chosen people, and refreshes the views that did not raise the
 * event. The toolbar menu action returns the selection as an ArrayList under "data" with
 * RESULT_OK.
 */
package creator.eamp.cc.contact.ui.contacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.adapter.C2MultSelectUsesAdapter;
import creator.eamp.cc.contact.ui.contacts.adapter.C2RootAdapter;
import creator.eamp.cc.contact.ui.contacts.adapter.C2SubOrganizAdapter;
import creator.eamp.cc.contact.ui.contacts.fragment.AllContactFragment;
import creator.eamp.cc.contact.ui.contacts.fragment.OrganizFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *多选联系人界面
 */
public class MultiSelectActivity extends BaseActivity implements OrganizFragment.OnRootContactClikcListener,
        C2MultSelectUsesAdapter.OnChooesedClickItemListener, AllContactFragment.OnAllUserClickChooseModelListener {
    /**
     * 联系人部分
     */
    private TabLayout tabLayout;//分页signal(选项卡标题)
    /**
     * Hosts the two fragments, "contacts" first and "organization" second, matching the tab titles
     * built in onCreate.
     */
    private ViewPager viewPager;//分页主体
    private List<Fragment> list_fragment;//分页的fragment
    private C2RootAdapter fAdapter;//分页适配器

    /**
     * Kept as fields so the callbacks can ask the fragment that did not raise the event to redraw
     * its ticks.
     */
    private AllContactFragment allContactFragment;
    private OrganizFragment organizFragment;

    /**
     * 已选联系人部分
     */
    protected LinkedHashMap<String, Contact> choosedData;//已选联系人数据
    /**
     * Horizontal strip of chosen contacts. It is INVISIBLE rather than GONE when empty, so it
     * keeps its space in the layout.
     */
    private RecyclerView choosedUseListView;
    private C2MultSelectUsesAdapter choosedUserAdapter;

    /**
     * Copied from the "chooseType" extra and passed on to both fragments only when it is not
     * blank.
     */
    private String chooseType = "";

    /**
     * 搜索部分
     */
    private EditText searchEdit;//搜索栏

    private RecyclerView searchListView;
    private C2SubOrganizAdapter searchUserAdapter;
    /**
     * Stays null until the first non-blank search. The click listener indexes into it by adapter
     * position.
     */
    private ArrayList<Contact> searchDates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c2_contact_choose);
        setImageToolbar(R.id.choose_bar_layout, R.drawable.appbar_head_bac, false);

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
                // Only the multi-select action ends the screen. Returning false leaves the click
                // unconsumed.
                if (item.getItemId() == R.id.action_mult_select) {
                    returnData();
                }
                return false;
            }
        });

        /**已选部分vv**/
        choosedData = new LinkedHashMap<String, Contact>();
        // Prior selections arrive as a serialized List of Contact under "data". A later entry with
        // the same emp_pk_id replaces the earlier value but keeps its position.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getSerializable("data") != null) {
            List<Contact> lastChoosedUsers = (List<Contact>) getIntent().getExtras().getSerializable("data");
            for (int i = 0; i < lastChoosedUsers.size(); i++) {
                Contact contact = lastChoosedUsers.get(i);
                choosedData.put(contact.getEmp_pk_id(), contact);
            }
        }
        chooseType = getIntent().getStringExtra("chooseType");
        // Publishes the seeded map to the adapter's static state, so rows in every list show these
        // contacts as ticked.
        C2SubOrganizAdapter.setChoosedContactPKId(choosedData);

        choosedUseListView = (RecyclerView) findViewById(R.id.rc_contacts_peoples_selector);
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        LinearLayoutManager mlinearLayoutManagerPhoto = new LinearLayoutManager(this);
        mlinearLayoutManagerPhoto.setOrientation(LinearLayoutManager.HORIZONTAL);
        choosedUseListView.setLayoutManager(mlinearLayoutManagerPhoto);
        choosedUserAdapter = new C2MultSelectUsesAdapter(this);
        choosedUserAdapter.setOnChooesedClickItemListener(this);
        choosedUserAdapter.setData(choosedData);
        choosedUseListView.setAdapter(choosedUserAdapter);
        choosedUserAdapter.notifyDataSetChanged();

        /**联系人部分vv**/
        tabLayout = (TabLayout) findViewById(R.id.tab_home_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager_home);
        list_fragment = new ArrayList<Fragment>();

        // One Bundle is shared by both fragments, so they get the same choose-mode flag and type.
        Bundle args = new Bundle();
        args.putBoolean("isChooseMode", true);
        if (!StrUtils.isBlank(chooseType)) {
            args.putString("chooseType", chooseType);
        }
        allContactFragment = new AllContactFragment();
        allContactFragment.setArguments(args);
        allContactFragment.setOnAllUserClickChooseModelListener(this);

        organizFragment = new OrganizFragment();
        organizFragment.setArguments(args);
        organizFragment.setOnRootContactClikcListener(this);

        list_fragment.add(allContactFragment);
        list_fragment.add(organizFragment);

        ArrayList<String> list_Title = new ArrayList<String>();
        list_Title.add("联系人");
        list_Title.add("组织");

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(list_Title.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(list_Title.get(1)));

        fAdapter = new C2RootAdapter(getSupportFragmentManager(), list_fragment, list_Title);

        //        viewpager加载adapter
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(fAdapter);
        tabLayout.setupWithViewPager(viewPager);

        /**搜索部分vv*/
        initSearchView();
    }

    /**
     * 搜索栏初始化
     */
    private void initSearchView() {
        searchEdit = (EditText) findViewById(R.id.mul_sarch_editview);
        searchListView = (RecyclerView) findViewById(R.id.search_table_list);
        LinearLayoutManager mlinearLayoutManagerSearchTable = new LinearLayoutManager(this);
        searchListView.setLayoutManager(mlinearLayoutManagerSearchTable);
        searchUserAdapter = new C2SubOrganizAdapter();
        searchUserAdapter.setChooseMode(true);
        // Bound before any search runs, so the list starts with whatever searchDates holds (null
        // at this point).
        searchUserAdapter.setBind(this, searchDates);
        searchListView.setAdapter(searchUserAdapter);
        searchUserAdapter.notifyDataSetChanged();
        searchUserAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View v, int position, boolean isChecked) {
                // Passes the inverse of the row's isChecked to addChoosedContactPKId, then redraws
                // the strip and both tabs, since a search hit may also be listed there.
                C2SubOrganizAdapter.addChoosedContactPKId(searchDates.get(position), !isChecked);
                searchUserAdapter.notifyDataSetChanged();
                choosedData = C2SubOrganizAdapter.getChoosedContactPKId();
                choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                choosedUserAdapter.setData(choosedData);
                choosedUserAdapter.notifyDataSetChanged();
                // Scrolls only once the strip exceeds five people. With six chosen it scrolls to
                // position 5, the newest entry.
                if (choosedData.size() > 5) {
                    choosedUseListView.scrollToPosition(choosedData.size() - 1);
                }
                allContactFragment.justRefreshListViewUI();
                organizFragment.opreateAfteChoose();
            }
        });
        /**
         * 添加文字改变监听
         */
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
                // Trims the text and removes every single quote before querying. An input of only
                // spaces or quotes counts as blank and hides the result list.
                String searchkey = s.toString().trim().replaceAll("'", "");
                if (!StrUtils.isBlank(searchkey)) {
                    searchListView.setVisibility(View.VISIBLE);
                    //查询联系人
                    searchDates = ContactDaoHelper.getSearchResult(searchkey);

                    searchUserAdapter.setContactData(searchDates);
                    searchUserAdapter.notifyDataSetChanged();
                    // A null or empty result hides the list even though it was made visible above.
                    searchListView.setVisibility(searchDates != null && searchDates.size() > 0 ? View.VISIBLE : View.GONE);

                } else {
                    searchListView.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onRootContactChoose(Contact contacter, boolean checked) {
        // Organization tab pick: the adapter already holds the change, so only the strip, the
        // contacts tab and the search list are refreshed.
        choosedData = C2SubOrganizAdapter.getChoosedContactPKId();
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        choosedUserAdapter.setData(choosedData);
        choosedUserAdapter.notifyDataSetChanged();
        if (choosedData.size() > 5) {
            choosedUseListView.scrollToPosition(choosedData.size() - 1);
        }
        allContactFragment.justRefreshListViewUI();
        searchUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickMoveItemListener(Contact contact, int pos) {

        // Removal from the strip: deselects through the shared adapter, then refreshes all three
        // lists, since the contact may be shown in any of them.
        C2SubOrganizAdapter.addChoosedContactPKId(contact, false);
        choosedData = C2SubOrganizAdapter.getChoosedContactPKId();
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        choosedUserAdapter.setData(choosedData);
        choosedUserAdapter.notifyDataSetChanged();
        if (choosedData.size() > 5) {
            choosedUseListView.scrollToPosition(choosedData.size() - 1);
        }
        organizFragment.opreateAfteChoose();
        allContactFragment.justRefreshListViewUI();
        searchUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRootFabButtonClick(String conactsPkId, boolean checked) {
        // Same refresh as onRootContactChoose. The arguments are ignored because the shared map is
        // the source of truth.
        choosedData = C2SubOrganizAdapter.getChoosedContactPKId();
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        choosedUserAdapter.setData(choosedData);
        choosedUserAdapter.notifyDataSetChanged();
        if (choosedData.size() > 5) {
            choosedUseListView.scrollToPosition(choosedData.size() - 1);
        }
        allContactFragment.justRefreshListViewUI();
        searchUserAdapter.notifyDataSetChanged();
    }

    /**
     * 点击全部用户
     */
    @Override
    public void onAllUserSomeOneClickChooseModel(Contact contacter, boolean checked) {
        // Contacts tab pick: refreshes the strip, the organization tab and the search list, but
        // not the contacts tab itself.
        choosedData = C2SubOrganizAdapter.getChoosedContactPKId();
        choosedUseListView.setVisibility(choosedData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        choosedUserAdapter.setData(choosedData);
        choosedUserAdapter.notifyDataSetChanged();
        if (choosedData.size() > 5) {
            choosedUseListView.scrollToPosition(choosedData.size() - 1);
        }
        organizFragment.opreateAfteChoose();
        searchUserAdapter.notifyDataSetChanged();
    }

    /**
     * 返回数据
     */
    private void returnData() {
        Intent deted = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        // If choosedData is null, no "data" extra is set, but RESULT_OK is still returned.
        if (choosedData != null) {
            contacts.addAll(choosedData.values());
            bundle.putSerializable("data", contacts);
        }
        deted.putExtras(bundle);
        setResult(Activity.RESULT_OK, deted);
        finish();
    }

}
