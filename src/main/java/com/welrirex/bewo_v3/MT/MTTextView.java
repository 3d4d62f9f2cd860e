package com.welrirex.bewo_v3.MT;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.welrirex.bewo_v3.R;

/**
 * The type Mt text view.
 */
public class MTTextView extends AppCompatTextView {

    private String fontName;
    private Context context;

    /**
     * Instantiates a new Mt text view.
     *
     * @param context the context
     */
    public MTTextView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    /**
     * Instantiates a new Mt text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getAttr must run before init, because init builds the typeface from fontName.
        getAttr(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * Instantiates a new Mt text view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public MTTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttr(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        Typeface typeface = TypefaceManager.get(context, fontName);
        setTypeface(typeface);
    }

    private void getAttr(Context context, AttributeSet attrs) {

        // Resolved through the theme, so a font given by a style counts as well as one set in XML.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyFonts, 0, 0);

        try {
            // first attribute of the MyFonts styleable
            fontName = attributeArray.getString(0);
        } finally {
            if (attributeArray != null) {
                // Recycled in finally so the TypedArray is released even if reading throws.
                attributeArray.recycle();
            }
        }

        // Fallback used when no font attribute is set.
        if (fontName == null) {
            fontName = getResources().getString(R.string.font_medium);
        }
    }

    /**
     * Uses the context field, which every constructor assigns.
     */
    public void setfont_Bold() {
        fontName = context.getString(R.string.font_bold);
        init(context);
    }

    public void setfont_Medium() {
        fontName = context.getString(R.string.font_medium);
        init(context);
    }


    /**
     * Check visibility boolean.
     *
     * @return the boolean
     */
    public boolean checkVisibility() {
        // INVISIBLE and GONE both report false.
        boolean visibility = false;
        if (getVisibility() == View.VISIBLE) {
            visibility = true;
        }
        return visibility;
    }

}
