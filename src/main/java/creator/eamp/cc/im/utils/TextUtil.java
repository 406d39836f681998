/*
 * Turns emoji characters in chat text into image spans found by resource name, and maps attachment
 * file suffixes to file-type icons.
 */
package creator.eamp.cc.im.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import creator.eamp.cc.im.R;

import java.util.Locale;

/**
 * 聊天文字的表情图标，及附件图标
 */
public class TextUtil {

    /**
     * 文字中的 Unicode 表情，有同名图片（emoji_码点）时换成按字号缩放 scale 倍的图标，否则保留原字符
     */
    public static CharSequence generIcon(Context context, String text, double scale) {
        if (text == null) return "";
        SpannableString spannable = new SpannableString(text);
        // Icon size in pixels. For example, scaledDensity 3 and scale 0.5 give 3*40*0.5 = 60.
        int size = (int) (context.getResources().getDisplayMetrics().scaledDensity * 40 * scale);
        // Steps by code point so that a surrogate pair is looked up and spanned as one character.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int len = Character.charCount(cp);
            // Uses the lower-case hex of the code point, so U+1F604 looks for drawable
            // emoji_1f604; getIdentifier returns 0 when no such drawable exists.
            int res = context.getResources().getIdentifier("emoji_" + Integer.toHexString(cp), "drawable", context.getPackageName());
            if (res != 0) {
                Drawable drawable = ContextCompat.getDrawable(context, res);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), i, i + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += len;
        }
        return spannable;
    }

    /**
     * 按文件后缀给出附件图标
     */
    public static int getAttachIconBySuffix(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        // With no dot, lastIndexOf gives -1 and the whole name becomes the suffix, so "readme"
        // falls to the default icon. "Report.PDF" is lowered to "pdf". A null name becomes "" and
        // also gets the default icon.
        String suffix = name.substring(name.lastIndexOf('.') + 1);
        switch (suffix) {
            case "doc":
            case "docx":
            case "txt":
                return R.drawable.im_file_doc;
            case "xls":
            case "xlsx":
                return R.drawable.im_file_xls;
            case "pdf":
            case "ppt":
            case "pptx":
                return R.drawable.im_file_pdf;
            default:
                return R.drawable.im_file_other;
        }
    }
}
