/*
 * Stand-in for the xtooltip library's Tooltip (it.sephiroth.android.library.xtooltip), which no
 * registry here serves. A PopupWindow holding the text next to its anchor; a touch on it or
 * outside it hides it, and hiding runs the doOnHidden callbacks.
 */
package it.sephiroth.android.library.xtooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Tooltip {
    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    public static class Builder {
        private final Context context;
        private int xOffset, yOffset;
        private CharSequence text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchor(View view, int xOffset, int yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Tooltip create() {
            return new Tooltip(context, text, xOffset, yOffset);
        }
    }

    private final PopupWindow popup;
    private final TextView textView;
    private final int xOffset, yOffset;
    private final List<Function1<? super Tooltip, Unit>> hiddenCallbacks = new ArrayList<>();

    private Tooltip(Context context, CharSequence text, int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setBackgroundColor(0xE0303030);
        textView.setOnClickListener(v -> dismiss());
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(() -> {
            for (Function1<? super Tooltip, Unit> callback : new ArrayList<>(hiddenCallbacks)) {
                callback.invoke(this);
            }
        });
    }

    public void show(View anchor, Gravity gravity) {
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = textView.getMeasuredWidth(), h = textView.getMeasuredHeight();
        int[] pos = new int[2];
        anchor.getLocationInWindow(pos);
        int x = pos[0] + (anchor.getWidth() - w) / 2;
        int y = pos[1] + (anchor.getHeight() - h) / 2;
        switch (gravity) {
            case LEFT: x = pos[0] - w; break;
            case RIGHT: x = pos[0] + anchor.getWidth(); break;
            case TOP: y = pos[1] - h; break;
            case BOTTOM: y = pos[1] + anchor.getHeight(); break;
            default: break;
        }
        popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x + xOffset, y + yOffset);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public Tooltip doOnHidden(Function1<? super Tooltip, Unit> callback) {
        hiddenCallbacks.add(callback);
        return this;
    }
}
