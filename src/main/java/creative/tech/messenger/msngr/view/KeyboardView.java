/*
 * Provides a PIN keypad view: init inflates the keyboard layout into this frame and routes the ten
 * digit keys, clear and OK to onClick. Digits append to a text field, clear empties it, and OK
 * passes the field's text to the single registered callback, tagged "fail" when shorter than four
 * characters and "ok" otherwise. Callers read or empty the entry through getInputText and reset,
 * and register the callback with setOnOkClickListener.
 */
package creative.tech.messenger.msngr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import creative.tech.messenger.R;

public class KeyboardView extends FrameLayout implements View.OnClickListener {
    /**
     * Holds the digits typed so far; besides the callback it is the only state the keypad keeps.
     */
    private EditText passwordField;

    /**
     * At most one callback; with none set, OK does nothing.
     */
    private OnOkClickCallback okListener;

    /**
     * Constructors
     */
    public KeyboardView(Context context) {
        super(context);
        // Every constructor ends in init, so the layout and key listeners exist whichever one
        // inflation uses.
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initialize and inflate the view
     */
    private void init() {
        // Inflating with this as root attaches the layout's children directly, so bindViews can
        // find the keys by id.
        inflate(getContext(), R.layout.keyboard, this);
        bindViews();
    }

    /**
     * Bind views and add click listeners to necessary views
     */
    private void bindViews() {
        //Bind views to class fields
        this.passwordField = findChildView(R.id.password_field);
        //Bind on-click listeners to keys
        findChildView(R.id.t9_key_0).setOnClickListener(this);
        // Every key shares this view as its listener; onClick tells them apart by id.
        findChildView(R.id.t9_key_1).setOnClickListener(this);
        findChildView(R.id.t9_key_2).setOnClickListener(this);
        findChildView(R.id.t9_key_3).setOnClickListener(this);
        findChildView(R.id.t9_key_4).setOnClickListener(this);
        findChildView(R.id.t9_key_5).setOnClickListener(this);
        findChildView(R.id.t9_key_6).setOnClickListener(this);
        findChildView(R.id.t9_key_7).setOnClickListener(this);
        findChildView(R.id.t9_key_8).setOnClickListener(this);
        findChildView(R.id.t9_key_9).setOnClickListener(this);
        findChildView(R.id.t9_key_clear).setOnClickListener(this);
        findChildView(R.id.t9_key_ok).setOnClickListener(this);
    }

    /**
     * Clear all inputs
     */
    private void clearInput() {
        this.passwordField.setText("");
    }

    /**
     * Find view by given id
     *
     * @param viewId view id
     * @param <T>    type of return value that extends from View
     * @return view by given id or null if view is not available with that id
     */
    protected <T extends View> T findChildView(int viewId) {
        // The generic return lets callers assign without a cast; a wrong type fails at the
        // assignment with ClassCastException.
        return super.findViewById(viewId);
    }

    /**
     * Called by the lock service after a correct PIN so the next entry starts empty.
     */
    public void reset() {
        clearInput();
    }

    /**
     * Returns the current entry as a string, empty when nothing is typed.
     */
    public String getInputText() {
        return this.passwordField.getText().toString();
    }

    /**
     * On-click listener for keyboard and ok button
     *
     * @param v clicked view reference
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t9_key_0:
                this.passwordField.append("0");
                return;
            case R.id.t9_key_1:
                this.passwordField.append("1");
                return;
            case R.id.t9_key_2:
                this.passwordField.append("2");
                return;
            case R.id.t9_key_3:
                this.passwordField.append("3");
                return;
            case R.id.t9_key_4:
                this.passwordField.append("4");
                return;
            case R.id.t9_key_5:
                this.passwordField.append("5");
                return;
            case R.id.t9_key_6:
                this.passwordField.append("6");
                return;
            case R.id.t9_key_7:
                this.passwordField.append("7");
                return;
            case R.id.t9_key_8:
                this.passwordField.append("8");
                return;
            case R.id.t9_key_9:
                this.passwordField.append("9");
                return;
            case R.id.t9_key_clear:
                // Same effect as clearInput.
                this.passwordField.setText("");
                return;
            case R.id.t9_key_ok:
                // A short entry is still passed along, only tagged differently: "123" gives
                // ("fail", "123") and "1234" gives ("ok", "1234").
                if (this.passwordField.length() < 4) {
                    if (this.okListener != null) {
                        this.okListener.onOkClick("fail", this.passwordField.getText().toString());
                        return;
                    }
                    return;
                } else if (this.okListener != null) {
                    this.okListener.onOkClick("ok", this.passwordField.getText().toString());
                    return;
                } else {
                    return;
                }
            default:
                // Clicks from any other view are ignored.
                return;
        }
    }

    /**
     * Replaces any previous callback; passing null turns OK into a no-op.
     */
    public void setOnOkClickListener(OnOkClickCallback callback) {
        this.okListener = callback;
    }

    /**
     * Sets the placeholder shown while the field is empty.
     */
    public void setTextHint(String hint) {
        this.passwordField.setHint(hint);
    }

    /**
     * Abstract with an empty default, so subclasses override only what they need and a call to
     * super does nothing.
     */
    public static abstract class OnOkClickCallback {
        public void onOkClick(String text, String passcode) {
        }
    }
}
