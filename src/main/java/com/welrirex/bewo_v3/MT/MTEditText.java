package com.welrirex.bewo_v3.MT;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An edit text that tells its listener when the keyboard is closed with Back.
 */
public class MTEditText extends AppCompatEditText {

    public interface EventListener {
        void onEventAccured(boolean isKeyboardVisible);
    }

    private EventListener eventListener;

    public MTEditText(Context context) {
        super(context);
    }

    public MTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back while the keyboard is up: the keyboard closes, so the listener hears false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && eventListener != null) {
            eventListener.onEventAccured(false);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
