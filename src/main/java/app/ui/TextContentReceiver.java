/*
 * Inserts received content into a TextView's editable text, except content from the input method,
 * which goes back to the caller unhandled. Each clip item is coerced to plain text when the
 * plain-text flag is set, and to styled text otherwise. The first non-null item replaces the
 * current selection, and each later one is added at the cursor after a newline.
 */
package app.ui;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.widget.TextView;

public final class TextContentReceiver implements ContentReceiveListener {
    @Override
    public final ContentPayload onReceive(View view, ContentPayload contentPayload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + contentPayload);
        }
        // Content from the input method is returned unhandled for the caller to process.
        if (contentPayload.source.getSourceKind() == ContentInfo.SOURCE_INPUT_METHOD) {
            return contentPayload;
        } else {
            PayloadSource source = contentPayload.source;
            ClipData clip = source.getClip();
            int flags = source.getFlags();
            int i = 0;
            TextView textView = (TextView) view;
            Editable editable = (Editable) textView.getText();
            Context context = textView.getContext();
            boolean replaced = false;
            while (i < clip.getItemCount()) {
                ClipData.Item item = clip.getItemAt(i);
                CharSequence text;
                if ((flags & ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) {
                    // chỉ lấy văn bản thuần, bỏ định dạng
                    text = item.coerceToText(context);
                    // coerceToText can still return styled text, so a Spanned result is flattened
                    // with toString to drop its spans.
                    if (text instanceof Spanned) {
                        text = text.toString();
                    }
                } else {
                    text = item.coerceToStyledText(context);
                }
                if (text != null) {
                    if (!replaced) {
                        int selectionStart = Selection.getSelectionStart(editable);
                        int selectionEnd = Selection.getSelectionEnd(editable);
                        // Selection ends may be reversed or -1 when there is none, so they are
                        // ordered and clamped at 0: ends 5 and 2 give range 2..5, and -1,-1 gives
                        // 0..0.
                        int start = Math.max(0, Math.min(selectionStart, selectionEnd));
                        int end = Math.max(0, Math.max(selectionStart, selectionEnd));
                        Selection.setSelection(editable, end);
                        editable.replace(start, end, text);
                        replaced = true;
                    } else {
                        // Items A and B over selection 2..5 give A, then a newline, then B, all
                        // starting at 2.
                        editable.insert(Selection.getSelectionEnd(editable), "\n");
                        editable.insert(Selection.getSelectionEnd(editable), text);
                    }
                }
                i++;
            }
            // Null tells the caller nothing is left to handle, even when every item coerced to
            // null.
            return null;
        }
    }
}
