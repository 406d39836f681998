/*
 * Binds a sign-in reminder into its list cell. The static factory inflates the given layout
 * without attaching it to the parent, and setMessage shows the message's title and text.
 */
package creator.eamp.cc.im.ui.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;

/**
 * 签到提醒（sign_in：title、text）
 */
public class SignInViewHolder extends ViewHolder {

    public SignInViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static SignInViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        return new SignInViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        String title = StrUtils.o2s(message.getValue("title"));
        // A blank title falls back to the fixed sign-in label, so a reminder that carries only
        // text still gets a heading. For example, title "" shows the default.
        setText(R.id.sign_in_title, StrUtils.isBlank(title) ? "签到" : title);
        setText(R.id.sign_in_content, StrUtils.o2s(message.getValue("text")));
    }
}
