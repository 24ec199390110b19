/*
 * Shows a title-less, full-window dialog holding an RNEditText and a send button, and relays the
 * user's typing to the InputEventDispatcher singleton. The constructor builds the view through
 * createSoftInputView, which wires the editor-action, focus, back-press and click listeners.
 * createSoftInputView then calls setupTextInput to apply the text, hint, input type and length
 * limit. Text, selection, send, cancel and hide events go to the dispatcher. Measure passes of the
 * root layout post a height on EventBus, and dismiss posts 0. clear, setCharacterLimit and
 * setSoftInputStr look the edit text up by id in the inflated content.
 */
package sh.lilith.lilithchat.react.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.lib.util.CommonUtil;
import sh.lilith.lilithchat.open.AndroidBug5497Workaround;
import sh.lilith.lilithchat.react.common.ScreenStateEmitter;
import sh.lilith.lilithchat.react.common.InputEventDispatcher;

public class RNInputDialog extends Dialog implements TextWatcher,View.OnClickListener,SelectionWatcher {

    private static final int ROOT_BACKGROUND_COLOR = 0x00000000;
    private static final int BACKGROUND_COLOR = 0xffffffff;
    private static final int HINT_COLOR = 0x61000000;
    private boolean mIsTitleBarShow = false;

    public RNInputDialog(Context context, String str, int input_type, boolean isAutoCorrect, boolean isMult, boolean isAutofill, String hintText, final int max_length, boolean requestFocus) {
        super(context);
        this.mContext = context;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);//必须在setContentView之前请求
        getWindow().setBackgroundDrawable(new ColorDrawable(ROOT_BACKGROUND_COLOR));
        setContentView(createSoftInputView(str, input_type, isAutoCorrect, isMult, isAutofill, hintText, max_length, requestFocus));
        // MATCH_PARENT on both axes makes the window cover the screen, so the root FrameLayout can
        // receive taps anywhere.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//去除遮罩
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏模式
        // layoutInDisplayCutoutMode exists only from API 28, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private Context mContext;

    /**
     * Builds the flag part first: autocorrect or no-suggestions, optional multi-line, and optional
     * password variation. For input_type 0..10 a table entry is then applied. Outside that range
     * only these flags are returned, with no input class.
     */
    private int convertInputType(int input_type, boolean isAutoCorrect, boolean isMult, boolean isAutofill) {
        int inputType = 0;
        inputType |= isAutoCorrect ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        inputType |= isMult ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0;
        inputType |= isAutofill ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0;
        if (input_type >= 0 && input_type <= 10) {
            int[] LLCINPUTTYPES = {InputType.TYPE_CLASS_TEXT,
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT,
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER,
                    InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT,
                    InputType.TYPE_CLASS_NUMBER,
                    InputType.TYPE_CLASS_PHONE,
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT,
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT,
                    InputType.TYPE_CLASS_TEXT,
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT,
                    InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT
            };
            // number-like types are used as-is, text types get the text flags added
            if ((LLCINPUTTYPES[input_type] & InputType.TYPE_CLASS_NUMBER) != 0) {
                // E.g. input_type 4 (TYPE_CLASS_NUMBER) replaces the flags entirely, dropping
                // autocorrect and multi-line. input_type 5 (TYPE_CLASS_PHONE, 3) also lands here,
                // because 3 & 2 is nonzero.
                inputType = LLCINPUTTYPES[input_type];
            } else {
                // E.g. input_type 0 with autocorrect off and single line gives
                // TYPE_TEXT_FLAG_NO_SUGGESTIONS | TYPE_CLASS_TEXT.
                inputType |= LLCINPUTTYPES[input_type];
            }
            return inputType;
        } else {
            return inputType;
        }
    }

    private View createSoftInputView(String str, int input_type, boolean isAutoCorrect, boolean isMult, boolean isAutofill, String hintText, final int max_length, boolean requestFocus) {

        View mSoftInputView = LayoutInflater.from(mContext).inflate(R.layout.lilithchat_sdk_input_dialog, null);
        RNEditText editText = (RNEditText) mSoftInputView.findViewById(R.id.lilithchat_sdk_inputdialog_edittext);

        //如果横屏，则输入框没有确定height
        if (ScreenStateEmitter.getInstance().orientation == "portrait") {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = CommonUtil.dpToPx(mContext, 44.0F);
            editText.setLayoutParams(lp);
        }

        editText.setSelectionWatcher(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action or an Enter key event sends. Returning false leaves
                // other actions to default handling, and returning true consumes the event. An
                // Enter event matches whether it is a key down or a key up.
                if (actionId != EditorInfo.IME_ACTION_SEND && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                InputEventDispatcher.getInstance().onSend();
                reportStrAndHide(getSoftInputStr(), false);
                return true;
            }
        });
        setupTextInput(editText, str, input_type, isAutoCorrect, isMult, isAutofill, hintText, max_length);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Each time the field gains focus, the keyboard is requested visible and
                    // fullscreen is set again.
                    RNInputDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    RNInputDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏模式
                }
            }
        });

        // Requested after the focus listener is attached, so focus gained here goes through that
        // listener.
        if (requestFocus) {
            editText.requestFocus();
        }


        // Back from the edit text reports a cancel and also dismisses, unlike the dialog-level
        // onBackPressed, which only reports.
        editText.setOnBackPressedListener(new RNEditTextOnBackPressedListener() {
            @Override
            public void onBackPressed() {
                reportStrAndHide(getSoftInputStr(), true);
                RNInputDialog.this.dismiss();
            }
        });

        Button button = (Button) mSoftInputView.findViewById(R.id.lilithchat_sdk_inputdialog_send);
        button.setOnClickListener(this);

        // Every measure pass schedules a report 100 ms later. The value is screen height minus
        // usable height from AndroidBug5497Workaround, plus 40 px, converted to dp. Successive
        // passes each post their own report.
        FrameLayout rooLayout = new FrameLayout(mContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                BackgroundTaskRunner.postDelayed(100L, new Runnable() {
                    @Override
                    public void run() {
                        int navigationHeight = AndroidBug5497Workaround.getInstance().getScreenHeight() - AndroidBug5497Workaround.getInstance().getUsableHeight();

                        // report the keyboard height in dp
                        EventBus.getInstance().post(ChatEvent.EventType.INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED, CommonUtil.pxToDp(RNInputDialog.this.mContext,
                                navigationHeight + 40));
                    }
                });
            }
        };

        FrameLayout.LayoutParams rootViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // A tap on the root that no child handles dismisses the dialog.
        rooLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RNInputDialog.this.dismiss();
            }
        });
        rooLayout.setLayoutParams(rootViewLP);
        rooLayout.setBackgroundColor(ROOT_BACKGROUND_COLOR);
        // addView throws if the child already has a parent, so any existing parent is detached
        // first.
        if (mSoftInputView.getParent() != null) {
            ((ViewGroup) mSoftInputView.getParent()).removeView(mSoftInputView);
        }
        rooLayout.addView(mSoftInputView);
        return rooLayout;
    }

    /**
     * Returns the trimmed text, or null when the edit text is not in the dialog's content.
     */
    private String getSoftInputStr() {
        EditText editText = (EditText) findViewById(R.id.lilithchat_sdk_inputdialog_edittext);
        if (editText == null) {
            return null;
        }
        return editText.getText().toString().trim();
    }


    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // status_bar_height is looked up by name in the platform's resources; 0 is returned when
        // the identifier is not found.
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * isCancel alone picks the dispatcher event: onCancel when true, onHide otherwise.
     */
    private void reportStrAndHide(String str, boolean isCancel) {
        if (isCancel) {
            InputEventDispatcher.getInstance().onCancel();
        } else {
            InputEventDispatcher.getInstance().onHide();
        }
    }

    private void setupTextInput(EditText editText, String str, int input_type, boolean isAutoCorrect, boolean isMult, boolean isAutofill, String hintText, final int max_length) {
        // The text is set before the TextWatcher is added, so the initial value does not reach the
        // dispatcher's text callbacks.
        editText.setText(str);
        editText.setHint(hintText);
        editText.setHintTextColor(HINT_COLOR);
        editText.setInputType(convertInputType(input_type, isAutoCorrect, isMult, isAutofill));
        // The send action set here is the one onEditorAction checks for; IME_FLAG_NO_FULLSCREEN
        // keeps the keyboard from using its own full-screen editor.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // A max_length of 0 or below leaves the layout's filters unchanged.
        if (max_length > 0) {
            //字数限制
            InputFilter[] filters = {new InputFilter.LengthFilter(max_length)};
            editText.setFilters(filters);
        }
        editText.addTextChangedListener(this);
        // Places the cursor after the last character.
        editText.setSelection(editText.getText().length());
        editText.setClickable(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String str = editable.toString();
        reportStrAndHide(str, false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        InputEventDispatcher.getInstance().onBeforeTextChanged(s, start, count, after);
    }

    public void clear() {
        EditText editText = (EditText) findViewById(R.id.lilithchat_sdk_inputdialog_edittext);
        if (editText != null) {
            Editable ea = editText.getText();
            if (ea != null) {
                ea.clear();
            }
        }
    }

    @Override
    public void dismiss() {
        // After the window closes, 0 is posted to INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED listeners.
        super.dismiss();
        EventBus.getInstance().post(ChatEvent.EventType.INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED, 0);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so a back press reaching the dialog reports a cancel but leaves the
        // dialog open.
        reportStrAndHide(getSoftInputStr(), true);
    }

    @Override
    public void onClick(View view) {
        // Same path as the IME send action: onSend first, then a non-cancel report.
        if (view.getId() == R.id.lilithchat_sdk_inputdialog_send) {
            InputEventDispatcher.getInstance().onSend();
            reportStrAndHide(getSoftInputStr(), false);
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        InputEventDispatcher.getInstance().onSelectionChanged(selStart, selEnd);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        InputEventDispatcher.getInstance().onTextChanged(s, start, before, count);
    }

    /**
     * setFilters replaces all filters, e.g. 20 caps input at 20 characters. A limit of 0 or below
     * installs an empty array, which removes any cap.
     */
    public void setCharacterLimit(int limit) {
        EditText editText = (EditText) findViewById(R.id.lilithchat_sdk_inputdialog_edittext);
        if (editText != null) {
            if (limit > 0) {
                //字数限制
                InputFilter[] filters = {new InputFilter.LengthFilter(limit)};
                editText.setFilters(filters);
            } else {
                editText.setFilters(new InputFilter[0]);
            }
        }
    }

    /**
     * Replacing the text fires the TextWatcher callbacks; the cursor then moves to the end.
     */
    public void setSoftInputStr(String str) {
        EditText editText = (EditText) findViewById(R.id.lilithchat_sdk_inputdialog_edittext);
        if (editText != null) {
            editText.setText(str);
            editText.setSelection(editText.getText().length());
        }
    }

    private static final int LayoutParams_FLAG_TRANSLUCENT_STATUS = 0x04000000;
    private static final int LayoutParams_FLAG_TRANSLUCENT_NAVIGATION = 0x08000000;

}
