/*
 * Shows a contacts home screen with a header for the organization and group screens, a contact
 * list that starts with frequent contacts followed by every locally stored contact sorted by
 * pinyin initial, a letter side bar, pull-to-refresh and a local search list. refreshAction starts
 * two server requests whose callbacks post Messages to mHandler. The handler either stores the top
 * organization id or rebuilds contactsAllList from the returned frequent-contact ids plus
 * contactPingYing. contactPingYing is recomputed inside the frequent-contact callback before its
 * message is sent. Returning from a contact detail screen re-requests the frequent contacts.
 */
package creator.eamp.cc.contact.ui.saas.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.adapter.HeaderAndFooterWrapper;
import core.eamp.cc.bases.ui.fragment.BasicFragment;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngineLogic;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.config.ContactConfig;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.support.utils.PinyinComparator;
import creator.eamp.cc.contact.ui.basic.views.SideBar;
import creator.eamp.cc.contact.ui.basic.views.searchview.SearchView;
import creator.eamp.cc.contact.ui.contacts.c2version.C2AllContactAdapter;
import creator.eamp.cc.contact.ui.contacts.c2version.C2SubOrganizAdapter;
import creator.eamp.cc.contact.ui.saas.activity.SaasMyGroupListActivity;
import creator.eamp.cc.contact.ui.saas.activity.SaasOrganizationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录
 */

public class SaasContactHomeFragment extends BasicFragment {

    /**
     * Message codes that select a branch in mHandler, so each needs a distinct value.
     */
    private final int GET_TOP_ORG_SUCCESS = 10001;
    private final int GET_TOP_ORG_FAIL = 10002;
    private final int GET_COMMON_USER_SUCCESS = 10003;
    private final int GET_COMMON_USER_FAIL = 10004;
    /**
     * Passed to startActivityForResult from both lists; onActivityResult matches it to re-fetch
     * frequent contacts.
     */
    private final int REQUEST_CODE_REFRESH_COMMON = 10005;
    private RecyclerView recyclerView;
    protected Toolbar toolbar;
    protected SearchView searchView;
    private SideBar mSideBar;
    private RecyclerView searchListView;
    private C2SubOrganizAdapter searchUserAdapter;
    /**
     * Holds the latest search result. The search item click indexes into it by position, so it
     * must stay the same list the search adapter was last given.
     */
    private ArrayList<Contact> searchDates;
    /**
     * Bound to c2AllContactAdapter. The handler clears and refills this same instance, so the
     * click listener's positions line up with the rows shown.
     */
    protected List<Contact> contactsAllList = new ArrayList<>();
    /**
     * Local contacts tagged and sorted by pinyin initial, rebuilt on every frequent-contact
     * response.
     */
    protected List<Contact> contactPingYing = new ArrayList<>();
    private C2AllContactAdapter c2AllContactAdapter;
    /**
     * Wraps c2AllContactAdapter and puts one header view at adapter position 0 ahead of the
     * contacts.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The header's organization row, held in a protected field; this class only assigns it.
     */
    protected View myOrganizView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned as the fragment's view.
        View view = inflater.inflate(R.layout.c2_saas_contact_fragment, null);
        setImageToolbar(R.id.toolbar_view, R.drawable.appbar_head_bac, view);
        initView(view);
        initContactListView();
        // Both requests start once at creation; the list fills only when the frequent-contact
        // message reaches mHandler.
        refreshAction();
        return view;
    }

    /**
     * The two requests are independent, and their responses may arrive in either order because
     * each posts its own message codes.
     */
    public void refreshAction() {
        getTopOrgId();
        getCommonuseContactFromService();
    }

    /**
     * All three header rows share one click listener. The listener has branches only for
     * organization and group, so a tap on frequent_contact does nothing.
     */
    protected View initHeadView() {
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.saas_contac_home_head_view, null);
        myOrganizView = headView.findViewById(R.id.organization);
        headView.findViewById(R.id.organization).setOnClickListener(mOnClickAvoidForceListener);
        headView.findViewById(R.id.group).setOnClickListener(mOnClickAvoidForceListener);
        headView.findViewById(R.id.frequent_contact).setOnClickListener(mOnClickAvoidForceListener);

        return headView;

    }

    /**
     * Stays empty until a GET_TOP_ORG_SUCCESS message sets it from the response's "id".
     */
    protected String topOrgId = "";
    protected OnClickAvoidForceListener mOnClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View view) {
            if (view.getId() == R.id.organization) {
                // With no id yet, a tap only re-requests it, and the user has to tap again once it
                // arrives.
                if (StrUtils.isBlank(topOrgId)) {
                    getTopOrgId();
                } else {
                    Intent intent = new Intent(getContext(), SaasOrganizationActivity.class);
                    intent.putExtra("topOrgId", topOrgId);
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.group) {
                Intent intent = new Intent(getContext(), SaasMyGroupListActivity.class);
                startActivity(intent);
            }
        }
    };


    private void initView(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_main_list);
        mSideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
        toolbar = (Toolbar) view.findViewById(R.id.home_toolbar);
        // 把通讯录的Title 换掉
        toolbar.setTitle("通讯录");
        TextView dialog = (TextView) view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(dialog);
        // Pull-to-refresh reruns both requests.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryEdit));
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the success branch of mHandler also stops it.
                swipeRefreshLayout.setRefreshing(false);
                refreshAction();
            }
        });
        searchView = (SearchView) view.findViewById(R.id.contacts_searchview);
        searchView.setSearchViewLisenters(new SearchView.SearchViewLisenters() {
            @Override
            public void onStartView() {
                // The toolbar is hidden while the search bar is open and shown again when it
                // closes.
                toolbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCloseView() {
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEdtFocusChange(View view, boolean focuse) {

            }

            @Override
            public void onTyped(CharSequence s, int start, int before, int count) {
                // The input is trimmed and single quotes are removed before the database query, so
                // "O'Neil " is searched as "ONeil". Blank input just hides the result list.
                String v = s.toString().trim().replaceAll("'", "");
                if (!StrUtils.isBlank(v)) {
                    searchListView.setVisibility(View.VISIBLE);
                    // searchDates is replaced on each keystroke, and the adapter is handed the
                    // same list that the click handler later indexes.
                    searchDates = ContactDaoHelper.getSearchResult(v);
                    searchUserAdapter.setContactData(searchDates);
                    searchUserAdapter.notifyDataSetChanged();
                    // The result list stays visible only when something matched. Non-blank text
                    // with zero matches hides it.
                    int visible = View.GONE;
                    if (searchDates != null && searchDates.size() > 0) {
                        visible = View.VISIBLE;
                    }
                    searchListView.setVisibility(visible);


                } else {
                    searchListView.setVisibility(View.GONE);
                }

            }
        });
        initToobarMenu();
        initSearchView(view);
    }

    protected void initToobarMenu() {
        toolbar.inflateMenu(R.menu.contact_toolbar_menu);
        // The shared menu's action_complete item is relabeled and given a search icon, so it works
        // as the search button.
        toolbar.getMenu().findItem(R.id.action_complete).setTitle(R.string.contact_search);
        toolbar.getMenu().findItem(R.id.action_complete).setIcon(R.drawable.ic_search_24dp);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_complete) {
                    // Opens the search bar and focuses it so typing goes straight into the query.
                    searchView.show();
                    searchView.requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * 搜索List
     *
     * @param view
     */
    private void initSearchView(View view) {
        // Sets up the search result list, which has no header, so click positions map directly
        // onto searchDates.
        searchListView = (RecyclerView) view.findViewById(R.id.search_table_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        searchListView.setLayoutManager(manager);
        searchUserAdapter = new C2SubOrganizAdapter();
        searchUserAdapter.setChooseMode(false);
        // searchDates is still null at this point. Real data arrives through setContactData when
        // the user types.
        searchUserAdapter.setBind(getContext(), searchDates);
        searchListView.setAdapter(searchUserAdapter);
        searchUserAdapter.notifyDataSetChanged();
        searchUserAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View view, int position, boolean isCheck) {
                //将键盘隐藏
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden with the clicked view's window token before the detail
                // screen opens.
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Contact contact = searchDates.get(position);
                if (contact != null) {
                    Intent intent = new Intent();
                    intent.setClassName(getContext(), ContactConfig.ContactDetialActivity);
                    intent.putExtra("userId", contact.getEmp_id());
                    // The result comes back through onActivityResult, which refreshes frequent
                    // contacts.
                    startActivityForResult(intent, REQUEST_CODE_REFRESH_COMMON);
                }
            }
        });

    }

    /**
     * Sets up the main list. The header is added to the wrapper before the wrapper becomes the
     * RecyclerView adapter.
     */
    private void initContactListView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        c2AllContactAdapter = new C2AllContactAdapter();
        c2AllContactAdapter.setBind(getContext(), contactsAllList);
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(c2AllContactAdapter);
        mHeaderAndFooterWrapper.addHeaderView(initHeadView());
        recyclerView.setAdapter(mHeaderAndFooterWrapper);
        c2AllContactAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View view, int position, boolean isCheck) {
                // A position past the end of the list shows a toast asking for a refresh instead
                // of opening anything.
                if (contactsAllList != null && position < contactsAllList.size()) {
                    Contact contact = contactsAllList.get(position);
                    if (contact != null) {
                        Intent intent = new Intent();
                        intent.setClassName(getContext(), ContactConfig.ContactDetialActivity);
                        intent.putExtra("userId", contact.getEmp_id());
                        startActivityForResult(intent, REQUEST_CODE_REFRESH_COMMON);
                    }
                } else {
                    ToastManager.getInstance(getContext()).showToast("未获取该联系人信息，请刷新通讯录！");
                }
            }
        });
        mHeaderAndFooterWrapper.notifyDataSetChanged();
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = c2AllContactAdapter.getPositionForSection(s.charAt(0));
                // -1 means no contact has that letter, so the list is not scrolled.
                if (position != -1) {
                    // The wrapper shows one header view ahead of the contacts.
                    recyclerView.getLayoutManager().scrollToPosition(position + 1);
                }
            }
        });
    }


    /**
     * Loads contacts with getContactByType(false) and gives each one a sort letter from the first
     * character of emp_py, uppercased. Non-letters and blank values go under "#": "zhangsan" gets
     * "Z", while "1abc" or "" gets "#". The list is then sorted with PinyinComparator. A null or
     * empty list is returned unchanged.
     */
    private List<Contact> orderContactPingYing() {
        List<Contact> contacts = ContactDaoHelper.getContactByType(false);
        String pinyin;
        PinyinComparator pinyinComparator = new PinyinComparator();
        if (contacts == null || contacts.size() == 0) {
            return contacts;
        }
        for (Contact contact : contacts) {
            if (!StrUtils.isBlank(contact.getEmp_py())) {
                pinyin = contact.getEmp_py().substring(0, 1).toUpperCase();
            } else {
                pinyin = "";
            }
            if (pinyin.matches("[A-Z]")) {
                contact.setSortLetters(pinyin.toUpperCase());
            } else {
                contact.setSortLetters("#");
            }
        }
        Collections.sort(contacts, pinyinComparator);
        return contacts;
    }

    /**
     * Asks the server for the current category's frequent contacts. The response only carries
     * their ids, which the handler resolves against the local database.
     */
    protected void getCommonuseContactFromService() {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        ServerEngineLogic.serverCallRest("GET", "/app/v1/users/contacts", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> callParams) {
                // The local sort runs before the message is built, so the handler merges the
                // contactPingYing computed for this response.
                contactPingYing = orderContactPingYing();
                String errorMessage;
                Message resultMsg = Message.obtain();
                // The success path also needs a non-null "data" entry, which holds the ids of the
                // frequent contacts.
                if (success && data != null && data.get("data") != null) {
                    resultMsg.what = GET_COMMON_USER_SUCCESS;
                    resultMsg.obj = data.get("data");
                } else {
                    // On failure, the message text comes from errorData.errorMessage when present,
                    // otherwise a fixed fallback text, and is shown as a toast.
                    errorMessage = "";
                    resultMsg.what = GET_COMMON_USER_FAIL;
                    if (data != null) {
                        Map errData = (Map) data.get("errorData");
                        if (errData != null) {
                            errorMessage = StrUtils.o2s(errData.get("errorMessage"));
                        }
                    }
                    if (StrUtils.isBlank(errorMessage)) {
                        errorMessage = "获取通讯录信息失败，请稍后再试！";
                    }
                    resultMsg.obj = errorMessage;
                }
                mHandler.sendMessage(resultMsg);
                return false;
            }
        }, false);
    }

    /**
     * Requests the category's default top organization. Its map is read from the response's "data"
     * entry.
     */
    protected void getTopOrgId() {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        ServerEngineLogic.serverCallRest("GET", "/app/v1/saasorgs/top/default", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> callParams) {
                Message resultMsg = Message.obtain();
                // The top organization map is read from "data" and handled on the handler thread.
                if (success) {
                    resultMsg.what = GET_TOP_ORG_SUCCESS;
                    resultMsg.obj = data.get("data");
                    mHandler.sendMessage(resultMsg);
                } else {
                    // A failed request only shows a toast, and topOrgId keeps its previous value.
                    mHandler.sendEmptyMessage(GET_TOP_ORG_FAIL);
                }
                return false;
            }
        }, false);
    }

    /**
     * Built with the no-argument Looper constructor, so it is bound to the Looper of the thread
     * that constructs the fragment. All list and toast updates run in handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TOP_ORG_SUCCESS:
                    Map data = (Map) msg.obj;
                    // The id is converted to a String with StrUtils.o2s.
                    topOrgId = StrUtils.o2s(data.get("id"));
                    break;
                case GET_TOP_ORG_FAIL:
                    ToastManager.getInstance(getContext()).showToast("获取通讯录信息失败，请稍后再试！");
                    break;
                case GET_COMMON_USER_SUCCESS:
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // The list is rebuilt from scratch on each success: frequent contacts first,
                    // then every sorted local contact.
                    if (contactsAllList == null) {
                        contactsAllList = new ArrayList<>();
                    } else {
                        contactsAllList.clear();
                    }
                    // msg.obj is the "data" list of frequent-contact ids. A null or empty list
                    // skips the frequent section.
                    List commonuseIds = (List) msg.obj;
                    if (commonuseIds != null && commonuseIds.size() > 0) {
                        List<Contact> commonuseContactList = ContactDaoHelper.queryContactByIds(commonuseIds);
                        List<Contact> commonuseHeadContactList = new ArrayList<>();
                        if (commonuseContactList != null) {
                            for (Contact contact : commonuseContactList) {
                                // Each frequent contact is copied into a new Contact whose sort
                                // letter is the section title "常用联系人". The same person then
                                // appears twice, once in this section and once under their
                                // initial, and the stored entity's own letter is left alone. Only
                                // the fields set below are copied.
                                Contact contactTmp = new Contact();
                                contactTmp.setSortLetters("常用联系人");
                                contactTmp.setEmp_head_img(contact.getEmp_head_img());
                                contactTmp.setEmp_id(contact.getEmp_id());
                                contactTmp.setEmp_pk_id(contact.getEmp_pk_id());
                                contactTmp.setEmp_ref_id(contact.getEmp_ref_id());
                                contactTmp.setEmp_name(contact.getEmp_name());
                                commonuseHeadContactList.add(contactTmp);
                            }
                        }
                        contactsAllList.addAll(commonuseHeadContactList);
                    }
                    // Appended after the frequent section, so the side bar's letter positions
                    // count past those rows.
                    contactsAllList.addAll(contactPingYing);
                    if (c2AllContactAdapter != null) {
                        // The adapter gets the same list instance, and both the wrapper and the
                        // inner adapter are notified so the header offset stays consistent.
                        c2AllContactAdapter.setDatas(contactsAllList);
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                        c2AllContactAdapter.notifyDataSetChanged();
                    }
                    break;
                case GET_COMMON_USER_FAIL:
                    // Shows the text prepared in the failure branch of the callback.
                    ToastManager.getInstance(getContext()).showToast(msg.obj);
                    break;
            }
            return false;
        }
    });


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the detail screen triggers the refresh, including a cancel.
        if (requestCode == REQUEST_CODE_REFRESH_COMMON) {
            getCommonuseContactFromService();
        }
    }

}
