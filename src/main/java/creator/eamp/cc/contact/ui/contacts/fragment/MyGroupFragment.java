/*
 * Shows the groups the current user belongs to as a plain list and opens a member screen on tap.
 * onCreateView builds the list with the selection button and pull-to-refresh turned off, binds the
 * adapter to the groups field and sends one request. The reply is turned into Contact rows on the
 * UI thread. A tap passes the row's emp_id as "sessionId" inside a nested "bundle" extra. The list
 * loads once each time the view is created and cannot be refreshed by pulling.
 */
package creator.eamp.cc.contact.ui.contacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.saas.activity.SaasGroupMemberActivity;
import creator.eamp.cc.contact.ui.saas.adapter.SaasSubOrgAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的群组：列出我所在的群（/im/v1/mysessions?type=myGroup），点击看群成员
 */
public class MyGroupFragment extends Fragment {
    /**
     * Shared by reference with the adapter through setBind, so the callback refills this same list
     * and then only needs notifyDataSetChanged.
     */
    private final List<Contact> groups = new ArrayList<>();
    private SaasSubOrgAdapter adapter;
    private View noDataText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c2_layout_sub_orginz_fragment, container, false);
        view.findViewById(R.id.btn_fab).setVisibility(View.GONE);
        view.findViewById(R.id.swipe_refresh_layout).setEnabled(false);
        noDataText = view.findViewById(R.id.no_data_text);
        RecyclerView recyclerView = view.findViewById(R.id.rv_main_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SaasSubOrgAdapter();
        adapter.setBind(getContext(), groups);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View v, int position, boolean flag) {
                Bundle bundle = new Bundle();
                // emp_id holds the group id taken from the reply, so position must index the same
                // list the adapter shows.
                bundle.putString("sessionId", groups.get(position).getEmp_id());
                startActivity(new Intent(getContext(), SaasGroupMemberActivity.class).putExtra("bundle", bundle));
            }
        });
        queryGroups();
        return view;
    }

    private void queryGroups() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "myGroup");
        ServerEngine.serverCallRest("GET", "/im/v1/mysessions", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, final Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> param) {
                // Needs a successful call, a List under "data" and an attached fragment; otherwise
                // nothing changes and the no-data view keeps the visibility the layout gave it.
                if (success && data != null && data.get("data") instanceof List && getActivity() != null) {
                    // The list and views are changed on the UI thread because the callback is not
                    // assumed to run there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes a repeated query replace the rows rather than
                            // append duplicates.
                            groups.clear();
                            for (Map<String, Object> group : (List<Map<String, Object>>) data.get("data")) {
                                Contact contact = new Contact();
                                contact.setEmp_id(StrUtils.o2s(group.get("id")));
                                contact.setEmp_name(StrUtils.o2s(group.get("name")));
                                contact.setEmp_head_img(StrUtils.o2s(group.get("icon")));
                                contact.setEmp_type("S");
                                groups.add(contact);
                            }
                            adapter.notifyDataSetChanged();
                            // Example: a reply whose "data" is an empty list clears the rows and
                            // shows the no-data text.
                            noDataText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });
                }
                return false;
            }
        }, false);
    }
}
