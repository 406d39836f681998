/*
 * Renders a multi-article message. The first article fills a header with title and image, and each
 * later article becomes a plain text row. Every header or row tap opens that article's "url" in
 * the web view activity named in IMConfig.
 */
package creator.eamp.cc.im.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 多条图文（mpnews，articleCount > 1）：第一篇带大图，其余各占一行；点哪篇在网页中打开哪篇
 */
public class MultiMediaViewHolder extends ViewHolder {

    public MultiMediaViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static MultiMediaViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        return new MultiMediaViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        // articles must be a non-empty list of maps; null or empty throws when the first element
        // is read.
        List<Map<String, Object>> articles = (List<Map<String, Object>>) message.getValue("articles");
        Map<String, Object> first = articles.get(0);
        setText(R.id.public_multi_titletext, StrUtils.o2s(first.get("title")));
        GlideUtil.getInstance().loadImage(mContext, R.drawable.icon_default_work, StrUtils.o2s(first.get("picurl")),
                getView(R.id.public_multi_titleimage));
        getView(R.id.public_multi_top).setOnClickListener(openUrl(first));
        LinearLayout list = getView(R.id.public_multi_list);
        // Rows are rebuilt on each bind, so a recycled cell keeps no rows from an earlier message;
        // three articles give the header plus two rows.
        list.removeAllViews();
        for (int i = 1; i < articles.size(); i++) {
            TextView row = new TextView(mContext);
            // Padding is in raw pixels, not dp.
            row.setPadding(24, 24, 24, 24);
            row.setText(StrUtils.o2s(articles.get(i).get("title")));
            row.setOnClickListener(openUrl(articles.get(i)));
            list.addView(row);
        }
    }

    /**
     * Each listener captures its own article map, so rows open their own URL even after the loop
     * moves on.
     */
    private View.OnClickListener openUrl(final Map<String, Object> article) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(mContext, IMConfig.EampWebViewActivity);
                intent.putExtra("url", StrUtils.o2s(article.get("url")));
                mContext.startActivity(intent);
            }
        };
    }
}
