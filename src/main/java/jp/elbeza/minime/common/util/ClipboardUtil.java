/*
 * Reads and writes plain text on the system clipboard. By SDK level it chooses between the
 * android.text ClipboardManager for API 10 and below and the android.content ClipboardManager with
 * ClipData for API 11 and above. Both public methods pick the branch with the same check, SDK_INT
 * > 10.
 */
package jp.elbeza.minime.common.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardUtil {
    private static final String TAG = ClipboardUtil.class.getSimpleName();

    public static void setText(Context context, CharSequence text) {
        // SDK_INT above 10 means API 11 or later. The helpers whose names end in Api11 serve only
        // the older path.
        if (Build.VERSION.SDK_INT > 10) {
            setTextHoneycomb(context, text);
        } else {
            setTextApi11(context, text);
        }
    }

    public static CharSequence getText(Context context) {
        return Build.VERSION.SDK_INT > 10 ? getTextHoneycomb(context) : getTextApi11(context);
    }

    //api 10 and below
    private static ClipboardManager getClipboardManagerApi11(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static void setTextApi11(Context context, CharSequence text) {
        ClipboardManager clipboard = getClipboardManagerApi11(context);
        clipboard.setText(text);
    }

    private static CharSequence getTextApi11(Context context) {
        ClipboardManager clipboard = getClipboardManagerApi11(context);

        return clipboard.getText();
    }

    //api 11 and above
    private static android.content.ClipboardManager getClipboardManagerHoneycomb(Context context) {

        return (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setTextHoneycomb(Context context, CharSequence text) {
        // The clip carries one item with a text/plain description labeled "text_data", and it
        // replaces the current primary clip.
        ClipData.Item item1 = new ClipData.Item(text);
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData clip1 = new ClipData(new ClipDescription("text_data",
                clipDescription), item1);

        android.content.ClipboardManager clipboard = getClipboardManagerHoneycomb(context);
        clipboard.setPrimaryClip(clip1);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static CharSequence getTextHoneycomb(Context context) {

        android.content.ClipboardManager clipboard = getClipboardManagerHoneycomb(context);
        ClipData clip = clipboard.getPrimaryClip();
        // With no primary clip the result is null. Otherwise only the first item is read, and its
        // text can itself be null when the item holds no text.
        if(clip == null) {
            return null;
        }
        ClipData.Item item = clip.getItemAt(0);

        CharSequence text = null;
        if(item != null) {
            text = item.getText();
        }

        return text;
    }
}
