/*
 * Shows a system or command notice as a single text line. setMessage stores the message through
 * the base class, then writes its text value into the command content view, with no sender or
 * avatar handling.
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

public class SystemTextHolder extends ViewHolder {

    public SystemTextHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static SystemTextHolder createViewHolder(Context context, ViewGroup parent, int resourId){
        View itemView = LayoutInflater.from(context).inflate(resourId, parent, false);
        return new SystemTextHolder(context, itemView);
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        // This reads this.message, the field filled by super.setMessage, so the super call has to
        // come first.
        setText(R.id.cmd_message_content, StrUtils.o2s(this.message.getValue("text")));
    }
}
