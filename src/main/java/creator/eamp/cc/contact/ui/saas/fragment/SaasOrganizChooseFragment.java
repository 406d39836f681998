/*
 * Lets the user pick people by walking an organization tree. onCreateView sets up a horizontal
 * breadcrumb over navigationDatas and either fetches the top organization or shows the deepest
 * breadcrumb level again. showLevel swaps in a SaasOrganizationSubFragment for one org, which
 * calls back here to drill deeper, save its scroll position or report a selection. Selection
 * reports go on to the host through OnRootContactClikcListener, and opreateAfteChoose lets the
 * host push changes made elsewhere into the level on screen.
 */
package creator.eamp.cc.contact.ui.saas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.fragment.BasicFragment;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngineLogic;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.adapter.C2OrgnaviAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 按组织机构选人：顶部是层级导航，下面是当前一级（SaasOrganizationSubFragment，选择模式）。
 * 选中的人记在 SaasSubOrgAdapter 的静态集合里，每次选择回调给宿主界面。
 */
public class SaasOrganizChooseFragment extends BasicFragment implements SaasOrganizationSubFragment.OnContactClikcListener {
    private OnRootContactClikcListener onRootContactClikcListener;
    private C2OrgnaviAdapter navigationAdapter;
    /**
     * Path from the top organization to the level to show, last entry deepest; it belongs to the
     * fragment instance, so it outlives a rebuilt view.
     */
    private final ArrayList<Contact> navigationDatas = new ArrayList<>();
    /**
     * Last scroll position per org id, saved when a level stops and passed back as "pos" when that
     * org is shown again.
     */
    private final HashMap<String, Integer> scrollPostionMap = new HashMap<>();
    private String chooseType;

    /**
     * Implemented by the host to hear that the shared selection changed: a single person, or a
     * whole level chosen through the floating button with its org id.
     */
    public interface OnRootContactClikcListener {
        void onRootContactChoose(Contact contact, boolean checked);

        void onRootFabButtonClick(String orgId, boolean checked);
    }

    public void setOnRootContactClikcListener(OnRootContactClikcListener onRootContactClikcListener) {
        this.onRootContactClikcListener = onRootContactClikcListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organiz_choose, container, false);
        if (getArguments() != null) {
            chooseType = getArguments().getString("chooseType");
        }
        RecyclerView naviList = view.findViewById(R.id.rv_contacts_navigation);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        naviList.setLayoutManager(manager);
        navigationAdapter = new C2OrgnaviAdapter();
        navigationAdapter.setBind(getContext(), navigationDatas);
        naviList.setAdapter(navigationAdapter);
        navigationAdapter.setOnClickItemListener(new OnClickItemListener() {
            @Override
            public void onClickItemListener(View v, int position, boolean flag) {
                // 点击前面的一级：去掉其后的层级并显示该级
                if (position < navigationDatas.size() - 1) {
                    // Example: with the path [Top, Dept, Team], a tap at 0 removes Team and then
                    // Dept, leaving [Top]; a tap on the last entry does nothing.
                    while (position < navigationDatas.size() - 1) {
                        navigationDatas.remove(navigationDatas.size() - 1);
                    }
                    navigationAdapter.notifyDataSetChanged();
                    showLevel(navigationDatas.get(position).getEmp_id());
                }
            }
        });
        // An empty path means the first creation, so the top org is fetched; after a view rebuild
        // the deepest level is shown again with no request.
        if (navigationDatas.isEmpty()) {
            queryTopOrg();
        } else {
            showLevel(navigationDatas.get(navigationDatas.size() - 1).getEmp_id());
        }
        return view;
    }

    /**
     * 取本单位的顶级组织作为第一级
     */
    private void queryTopOrg() {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        ServerEngineLogic.serverCallRest("GET", "/app/v1/saasorgs/top/default", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, final Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> extra) {
                // Needs success, a Map under "data" and an attached activity; otherwise the path
                // stays empty and no level is shown.
                if (success && data != null && data.get("data") instanceof Map && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> top = (Map<String, Object>) data.get("data");
                            Contact root = new Contact();
                            root.setEmp_id(StrUtils.o2s(top.get("id")));
                            root.setEmp_name(StrUtils.o2s(top.get("name")));
                            root.setEmp_type("R");
                            navigationDatas.add(root);
                            navigationAdapter.notifyDataSetChanged();
                            // The root stays in the path even if the fragment was detached in the
                            // meantime, so the next onCreateView shows it through the else branch
                            // instead of querying again.
                            if (isAdded()) {
                                showLevel(root.getEmp_id());
                            }
                        }
                    });
                }
                return false;
            }
        }, false);
    }

    private void showLevel(String orgId) {
        Bundle bundle = new Bundle();
        bundle.putString("orgId", orgId);
        bundle.putBoolean("isChooseMode", true);
        bundle.putString("chooseType", chooseType);
        Integer pos = scrollPostionMap.get(orgId);
        // An org never seen before starts at position 0.
        bundle.putInt("pos", pos == null ? 0 : pos);
        SaasOrganizationSubFragment subFragment = new SaasOrganizationSubFragment();
        subFragment.setOnDataTransmissionListener(this);
        subFragment.setArguments(bundle);
        // Tagged with the org id and replacing the previous level; commitAllowingStateLoss avoids
        // an exception when this runs after state was saved, as it can from the network reply.
        getChildFragmentManager().beginTransaction().replace(R.id.sub_contact_content, subFragment, orgId).commitAllowingStateLoss();
    }

    /**
     * 其他地方（全部联系人、搜索、已选条）改变选择后，刷新当前一级的勾选
     */
    public void opreateAfteChoose() {
        // getChildFragmentManager needs an attached fragment, so calls made before attaching or
        // after detaching return early.
        if (!isAdded()) {
            return;
        }
        Fragment current = getChildFragmentManager().findFragmentById(R.id.sub_contact_content);
        // Only a level whose view already exists is refreshed.
        if (current instanceof SaasOrganizationSubFragment && current.getView() != null) {
            ((SaasOrganizationSubFragment) current).refresh();
        }
    }

    @Override
    public void onFragmentStopListener(String orgId, int postion) {
        // Called by the child level when it stops; showLevel reads the saved value.
        scrollPostionMap.put(orgId, postion);
    }

    @Override
    public void organizTransmission(Contact contact) {
        // Drilling into a sub-organization appends it to the path before showing it, which keeps
        // the breadcrumb and the child in step.
        navigationDatas.add(contact);
        navigationAdapter.notifyDataSetChanged();
        showLevel(contact.getEmp_id());
    }

    @Override
    public void organizTransmissionChooseMode(Contact contact, boolean isChoosed) {
        // Without a host listener the report ends here.
        if (onRootContactClikcListener != null) {
            onRootContactClikcListener.onRootContactChoose(contact, isChoosed);
        }
    }

    @Override
    public void onFabButtomChoose(String orgId, boolean isSelecctAll) {
        if (onRootContactClikcListener != null) {
            onRootContactClikcListener.onRootFabButtonClick(orgId, isSelecctAll);
        }
    }
}
