package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

/**
 * Binds the row values SimpleAdapter cannot bind itself: the info holders below, Bitmap icons,
 * Float ratings and styled text. The byte HIDE (-19) or a Boolean false on a text view hides
 * the view. Anything else is left to SimpleAdapter.
 */
public class CustomViewBinder implements SimpleAdapter.ViewBinder {

    public static final byte HIDE = -19;

    /** Text and check mark of a CheckedTextView. */
    public static class CheckableTextInfo {
        public CharSequence text;
        public boolean checked;

        public CheckableTextInfo(CharSequence text, boolean checked) {
            this.text = text;
            this.checked = checked;
        }
    }

    /** Text with its own text and background colours. */
    public static class ColorfulTextViewInfo {
        public CharSequence text;
        public int text_color;
        public int backgroud_color;
    }

    /** A view painted in one colour. */
    public static class ColorfulViewInfo {
        public int color;

        public ColorfulViewInfo(int color) {
            this.color = color;
        }
    }

    /** Text over a drawable resource. */
    public static class DrawableBackgroundTextViewInfo {
        public int background;
        public String text;

        public DrawableBackgroundTextViewInfo(int background, String text) {
            this.background = background;
            this.text = text;
        }
    }

    public CustomViewBinder() {
    }

    // binding needs no context
    public CustomViewBinder(Context context) {
    }

    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (data instanceof Byte && ((Byte) data).byteValue() == HIDE
                || Boolean.FALSE.equals(data) && !(view instanceof Checkable)) {
            view.setVisibility(View.GONE);
        } else if (data instanceof CheckableTextInfo) {
            CheckableTextInfo info = (CheckableTextInfo) data;
            ((CheckedTextView) view).setText(info.text);
            ((CheckedTextView) view).setChecked(info.checked);
        } else if (data instanceof ColorfulTextViewInfo) {
            ColorfulTextViewInfo info = (ColorfulTextViewInfo) data;
            ((TextView) view).setText(info.text);
            ((TextView) view).setTextColor(info.text_color);
            view.setBackgroundColor(info.backgroud_color);
        } else if (data instanceof ColorfulViewInfo) {
            view.setBackgroundColor(((ColorfulViewInfo) data).color);
        } else if (data instanceof DrawableBackgroundTextViewInfo) {
            DrawableBackgroundTextViewInfo info = (DrawableBackgroundTextViewInfo) data;
            view.setBackgroundResource(info.background);
            ((TextView) view).setText(info.text);
        } else if (view instanceof ImageView && data instanceof Bitmap) {
            ((ImageView) view).setImageBitmap((Bitmap) data);
        } else if (view instanceof RatingBar && data instanceof Float) {
            ((RatingBar) view).setRating(((Float) data).floatValue());
        } else if (view instanceof TextView && data instanceof CharSequence) {
            // a row view reused from a row whose value hid it
            view.setVisibility(View.VISIBLE);
            ((TextView) view).setText((CharSequence) data);
        } else {
            return false;
        }
        return true;
    }
}
