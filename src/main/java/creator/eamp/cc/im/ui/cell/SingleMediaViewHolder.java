/*
 * Renders a single public-account article message. Title, formatted time, description and picture
 * all come from the first entry of the content's "articles" list. Tapping the cell opens the web
 * view activity named in IMConfig with that article's url.
 */
package creator.eamp.cc.im.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 单条公众号消息图文混排对象视图渲染
 */
public class SingleMediaViewHolder extends ViewHolder {

    public SingleMediaViewHolder(Context mContext, View convertView) {
        super(mContext, convertView);
        this.mContext = mContext;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ViewHolder holder = new SingleMediaViewHolder(context, mConvertView);
        return holder;
    }


    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        // The null check comes after super.setMessage, so the base class has already received the
        // null before this returns.
        if (message == null) return;
        // The timestamp passes through DateUtil.getServceiTime and is formatted as "yy-MM-dd
        // HH:mm", with a two-digit year.
        String time = DateUtil.getFormatDateTime(DateUtil.getServceiTime(this.message.getTimestamp()), "yy-MM-dd HH:mm");
        // Only the first article is shown; a missing or empty articles list makes this line throw.
        final Map articleSingle = (Map) ((List) this.message.getContent().get("articles")).get(0);
        setText(R.id.public_single_titletext, StrUtils.o2s(articleSingle.get("title")));
        setText(R.id.public_single_date, time);
        setText(R.id.public_single_content, StrUtils.o2s(articleSingle.get("description")));
        ImageView img = (ImageView) getView(R.id.public_single_titleimage);

        // icon_default_work is the placeholder for the picurl image.
        GlideUtil.getInstance().loadImage(mContext, R.drawable.icon_default_work, StrUtils.o2s(articleSingle.get("picurl")), img);

        getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (articleSingle != null) {
                    // A missing url becomes an empty string in the intent extra.
                    String url = articleSingle.get("url") == null ? "" : articleSingle.get("url").toString();
                    Intent intent = new Intent();
                    intent.setClassName(mContext, IMConfig.EampWebViewActivity);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
