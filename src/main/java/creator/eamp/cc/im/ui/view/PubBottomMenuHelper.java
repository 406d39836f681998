/*
 * Sets up the bottom menu of an app (public account) chat in its constructor. For a notification
 * session it looks up the account's menus list. If that list is non-empty, it shows the switch
 * button, lays the entries out in one row of text cells and sends WHAT_SHOW_PUB_MENU to the chat's
 * handler. Any other session, or an account without menus, only hides the switch button. Tapping
 * an entry opens its url in the configured web activity, and the two animations slide a view by
 * its own height for switching.
 */
package creator.eamp.cc.im.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.moudle.MessageSession;

import java.util.List;
import java.util.Map;

/**
 * 应用（公众号）会话的底部菜单：应用带菜单（menus: [{name, url}]）时显示切换按钮，并让聊天界面先显示菜单（what=1401）；
 * 点菜单项在网页中打开其地址。
 */
public class PubBottomMenuHelper {

    /**
     * Message code that the chat screen's handler receives as a request to show the menu first.
     */
    public static final int WHAT_SHOW_PUB_MENU = 1401;

    public PubBottomMenuHelper(final Activity activity, RecyclerView recyclerView, ImageButton switchPub,
                               MessageSession session, Handler handler) {
        List<Map<String, Object>> menus = null;
        // Only notification sessions are looked up, and the opposite id serves as the account id.
        if (session != null && "notification".equals(session.getSessionType())) {
            PublicAccount account = PublicAccountHelper.getPublicById(session.getOppositeId());
            if (account != null && account.getValue("menus") instanceof List) {
                menus = (List<Map<String, Object>>) account.getValue("menus");
            }
        }
        // Returns before touching the list or the handler, so nothing is posted in this case.
        if (menus == null || menus.isEmpty()) {
            switchPub.setVisibility(View.GONE);
            return;
        }
        final List<Map<String, Object>> items = menus;
        switchPub.setVisibility(View.VISIBLE);
        // The span count equals the entry count, so all entries share one row; three menus give
        // three equal columns.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, items.size()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 30, 0, 30);
                return new RecyclerView.ViewHolder(tv) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Map<String, Object> item = items.get(position);
                ((TextView) holder.itemView).setText(StrUtils.o2s(item.get("name")));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The web screen is opened by a class name from IMConfig, with the entry's
                        // url as the url extra.
                        intent.setClassName(activity, IMConfig.EampWebViewActivity);
                        intent.putExtra("url", StrUtils.o2s(item.get("url")));
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // Sent only after the adapter is set, so the menu has content when the handler shows it.
        handler.sendEmptyMessage(WHAT_SHOW_PUB_MENU);
    }

    /**
     * Slides the view from its place down by its full height over 200 ms.
     */
    public Animation getHideAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        return animation;
    }

    /**
     * The reverse: starts one height below and slides up into place over 200 ms.
     */
    public Animation getShowAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        return animation;
    }
}
