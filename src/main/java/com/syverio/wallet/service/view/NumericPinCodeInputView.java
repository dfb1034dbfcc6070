/*
 * Draws a PIN keypad of ten digit buttons plus a backspace in a grid of three columns and four
 * rows, and feeds taps into the inherited PIN entry logic. init reads the XML attributes for
 * spacing, digit order, haptics and button styling, creates the buttons once, and labels them from
 * mDigits, which may be shuffled. The click listener maps a tapped child's index back into
 * mDigits, so the labels and mDigits are refreshed together through updateButtonDigits. onMeasure
 * sizes the grid from the largest child, and onLayout places the children row by row, shifting the
 * last row so child 9 sits in the middle column.
 */
package com.syverio.wallet.service.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.syverio.wallet.service.R;
import com.syverio.wallet.service.auth.impl.BasePinCodeInputView;

import java.util.Random;

public final class NumericPinCodeInputView extends BasePinCodeInputView implements PinCodeInputView {

    private static final int ROWS = 4;
    private static final int COLS = 3;
    /**
     * Canonical digit order. Child i shows mDigits[i], so with a fixed order 1 to 9 fill the top
     * three rows and 0 goes in the bottom row.
     */
    private static final char[] DIGITS = new char[]{ '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };

    /**
     * Digit shown by each digit button, indexed like the children. Its length, 10 once init has
     * run, is also the backspace child's index.
     */
    private char[] mDigits;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    /**
     * When false, the digits are reshuffled each time updateButtonDigits runs.
     */
    private boolean mFixedOrder;
    private boolean mHapticFeedback;

    /**
     * Loaded lazily from the app's assets by getIconfont and then reused for the backspace button.
     */
    private Typeface mIconfont;
    private String mBackspaceButtonText;

    /**
     * Plays a tap on ACTION_DOWN when haptics are on. It always returns false, so the touch is not
     * consumed and the click listener still fires. KEYBOARD_TAP is used only from API 27; older
     * versions fall back to VIRTUAL_KEY.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener mHapticFeedbackListener = (v, event) -> {
        if (!mHapticFeedback) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                } else {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                break;
            }
        }

        return false;
    };

    /**
     * Turns a tap into input by the button's child index. Indices 0 to 9 append mDigits at that
     * index: if child 4 shows 7, then mDigits[4] is 7 and 7 is appended. The backspace child,
     * index 10, calls delete. A view outside this group gives -1 and is ignored.
     */
    private View.OnClickListener mOnButtonClick = v -> {
        int index = indexOfChild(v);

        if (index < 0) {
            return;
        }

        if (index < mDigits.length) {
            append(mDigits[index]);
        } else {
            // backspace
            delete();
        }
    };

    /**
     * All four constructors set the same defaults before init, which attribute values may then
     * override. The default backspace label is drawn with the icon font.
     */
    public NumericPinCodeInputView(Context context) {
        super(context);
        mDigits = new char[0];
        mHorizontalSpacing = 0;
        mVerticalSpacing = 0;
        mFixedOrder = false;
        mHapticFeedback = false;
        mBackspaceButtonText = "\u232b";
        init(null);
    }

    public NumericPinCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDigits = new char[0];
        mHorizontalSpacing = 0;
        mVerticalSpacing = 0;
        mFixedOrder = false;
        mHapticFeedback = false;
        mBackspaceButtonText = "\u232b";
        init(attrs);
    }

    public NumericPinCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDigits = new char[0];
        mHorizontalSpacing = 0;
        mVerticalSpacing = 0;
        mFixedOrder = false;
        mHapticFeedback = false;
        mBackspaceButtonText = "\u232b";
        init(attrs);
    }

    public NumericPinCodeInputView(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mDigits = new char[0];
        mHorizontalSpacing = 0;
        mVerticalSpacing = 0;
        mFixedOrder = false;
        mHapticFeedback = false;
        mBackspaceButtonText = "\u232b";
        init(attrs);
    }

    /**
     * Reads the XML attributes, then builds the buttons. The backspace text appearance and
     * background fall back to the regular button values when they are not given. mDigits must be
     * filled before createButtons, because both the button count and the backspace index come from
     * its length.
     */
    private void init(@Nullable AttributeSet attrs) {
        int buttonTextAppearance = 0;
        int buttonBackground = 0;
        int backspaceButtonTextAppearance = 0;
        int backspaceButtonBackground = 0;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(
                attrs, R.styleable.NumericPinCodeInputView);

            mHorizontalSpacing = ta.getDimensionPixelSize(
                R.styleable.NumericPinCodeInputView_horizontalSpacing, 0);

            mVerticalSpacing = ta.getDimensionPixelSize(
                R.styleable.NumericPinCodeInputView_verticalSpacing, 0);

            mFixedOrder = ta.getBoolean(
                R.styleable.NumericPinCodeInputView_fixedOrder, false);

            mHapticFeedback = ta.getBoolean(
                R.styleable.NumericPinCodeInputView_hapticFeedback, false);

            buttonTextAppearance = ta.getResourceId(
                R.styleable.NumericPinCodeInputView_buttonTextAppearance,
                0);

            buttonBackground = ta.getResourceId(
                R.styleable.NumericPinCodeInputView_buttonBackground,
                0);

            backspaceButtonTextAppearance = ta.getResourceId(
                R.styleable.NumericPinCodeInputView_backspaceButtonTextAppearance,
                buttonTextAppearance);

            backspaceButtonBackground = ta.getResourceId(
                R.styleable.NumericPinCodeInputView_backspaceButtonBackground,
                buttonBackground);

            // recycle hands the TypedArray back to the framework, so it must not be read after
            // this line.
            ta.recycle();
        }

        mDigits = clone(DIGITS, !mFixedOrder);
        createButtons(buttonTextAppearance, buttonBackground,
            backspaceButtonTextAppearance, backspaceButtonBackground);
        updateButtonDigits(!mFixedOrder);
    }

    /**
     * Measures every child, then sizes a grid of three columns by four rows of the largest child,
     * plus spacing and padding. For example, buttons of at most 100x80 px with 10 px spacing and
     * no padding need 3*100+2*10=320 by 4*80+3*10=350. determineSize then applies the spec mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxButtonWidth = 0;
        int maxButtonHeight = 0;
        int childCount = getChildCount();

        if (childCount == 0) {
            maxButtonWidth = 0;
            maxButtonHeight = 0;
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                maxButtonWidth = Math.max(maxButtonWidth, child.getMeasuredWidth());
                maxButtonHeight = Math.max(maxButtonHeight, child.getMeasuredHeight());
            }

            maxButtonWidth = maxButtonWidth * COLS + mHorizontalSpacing * (COLS - 1)
                + getPaddingLeft() + getPaddingRight();

            maxButtonHeight = maxButtonHeight * ROWS + mVerticalSpacing * (ROWS - 1)
                + getPaddingTop() + getPaddingBottom();
        }

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = determineSize(maxButtonWidth, widthSpecSize, widthSpecMode);
        int height = determineSize(maxButtonHeight, heightSpecSize, heightSpecMode);
        setMeasuredDimension(width, height);
    }

    /**
     * Reuses the sizes measured in onMeasure, so it relies on that pass having run. Each child
     * gets a cell the size of the largest child and is centered inside it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        if (childCount == 0) {
            return;
        }

        int maxButtonWidth = 0;
        int maxButtonHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            maxButtonWidth = Math.max(maxButtonWidth, child.getMeasuredWidth());
            maxButtonHeight = Math.max(maxButtonHeight, child.getMeasuredHeight());
        }

        int hSpacing = mHorizontalSpacing;
        int vSpacing = mVerticalSpacing;
        int basePaddingLeft = getPaddingLeft();
        int basePaddingTop = getPaddingTop();

        int width = r - l;

        // Centers the grid horizontally between the side paddings; e.g. width 400, grid 320 and no
        // padding give an offset of 40. Vertically the grid starts at the top padding.
        int offsetLeft = (width - basePaddingLeft - getPaddingRight() - (maxButtonWidth * COLS + hSpacing * (COLS - 1))) / 2;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // Children fill the grid left to right and top to bottom, so i=4 gives row 1, column
            // 1.
            int row = i / COLS;
            int column = i % COLS;

            // Only ten digits plus backspace exist, so the bottom row holds child 9 and the
            // backspace. Shifting that row one column right puts child 9 in the middle column and
            // the backspace on the right, e.g. i=9 gives row=3, column=0, drawn in column 1.
            if (row == ROWS - 1) {
                column += 1; // for 0 key
            }

            int x = basePaddingLeft + column * (maxButtonWidth + hSpacing);
            int y = basePaddingTop + row * (maxButtonHeight + vSpacing);

            // center button
            x += (maxButtonWidth - child.getMeasuredWidth()) / 2;
            y += (maxButtonHeight - child.getMeasuredHeight()) / 2;

            child.layout(offsetLeft + x, y, offsetLeft + x + child.getMeasuredWidth(),
                y + child.getMeasuredHeight());
        }
    }

    /**
     * Children are enabled or disabled along with the group, so disabled buttons stop taking
     * clicks.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    /**
     * Setting false reshuffles at once; setting true restores the canonical order.
     */
    public void setFixedOrder(boolean fixedOrder) {
        mFixedOrder = fixedOrder;
        updateButtonDigits(!mFixedOrder);
    }

    public void setHapticFeedback(boolean hapticFeedback) {
        mHapticFeedback = hapticFeedback;
    }

    /**
     * Only requests a layout pass; onMeasure and onLayout read the new spacing on that pass.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mVerticalSpacing = verticalSpacing;
        requestLayout();
    }

    /**
     * Applies to every child, the backspace included, so the backspace setters must be called
     * afterwards to style it separately.
     */
    public void setButtonBackgroundResource(@DrawableRes int resId) {
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            setButtonBackgroundResource(i, resId);
        }
    }

    public void setButtonBackground(@Nullable Drawable drawable) {
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            setButtonBackground(i, drawable);
        }
    }

    public void setButtonTextAppearanceResource(@StyleRes int resId) {
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            setButtonTextAppearanceResource(i, resId);
        }
    }

    public void setButtonTextAppearance(@Nullable ColorStateList textColor, float textSize,
        @Nullable Typeface typeface, int textStyle,
        @ColorInt int shadowColor, float shadowDx,
        float shadowDy, float shadowRadius) {

        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            setButtonTextAppearance(i, textColor, textSize, typeface, textStyle,
                shadowColor, shadowDx, shadowDy, shadowRadius);
        }
    }

    /**
     * Wraps the single color in a ColorStateList so it applies in every state.
     */
    public void setButtonTextAppearance(@ColorInt int textColor, float textSize,
        @Nullable Typeface typeface, int textStyle,
        @ColorInt int shadowColor, float shadowDx,
        float shadowDy, float shadowRadius) {

        setButtonTextAppearance(ColorStateList.valueOf(textColor), textSize, typeface, textStyle,
            shadowColor, shadowDx, shadowDy, shadowRadius);
    }

    public void setBackspaceButtonBackgroundResource(@DrawableRes int resId) {
        setButtonBackgroundResource(getBackspaceButtonIndex(), resId);
    }

    public void setBackspaceButtonBackground(@Nullable Drawable drawable) {
        setButtonBackground(getBackspaceButtonIndex(), drawable);
    }

    public void setBackspaceButtonTextAppearanceResource(@StyleRes int resId) {
        setButtonTextAppearanceResource(getBackspaceButtonIndex(), resId);
    }

    public void setBackspaceButtonTextAppearance(@Nullable ColorStateList textColor,
        float textSize, @Nullable Typeface typeface, int textStyle,
        @ColorInt int shadowColor, float shadowDx,
        float shadowDy, float shadowRadius) {

        setButtonTextAppearance(getBackspaceButtonIndex(), textColor, textSize, typeface, textStyle,
            shadowColor, shadowDx, shadowDy, shadowRadius);
    }

    public void setBackspaceButtonTextAppearance(@ColorInt int textColor, float textSize,
        @Nullable Typeface typeface, int textStyle,
        @ColorInt int shadowColor, float shadowDx,
        float shadowDy, float shadowRadius) {

        setButtonTextAppearance(getBackspaceButtonIndex(), textColor, textSize, typeface, textStyle,
            shadowColor, shadowDx, shadowDy, shadowRadius);
    }

    /**
     * The relabelling goes through updateButtonDigits, so with a shuffled order the digits also
     * move.
     */
    public void setBackspaceButtonText(@Nullable String text) {
        mBackspaceButtonText = text;
        updateButtonDigits(!mFixedOrder);
    }

    /**
     * Adds mDigits.length + 1 buttons, the last being the backspace. Each button shares the same
     * click and touch listeners, which find it again by its child index.
     */
    private void createButtons(int buttonTextAppearance, int buttonBackground,
        int backspaceButtonTextAppearance, int backspaceButtonBackground) {

        for (int i = 0; i < mDigits.length + 1; i++) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(mOnButtonClick);

            // hook touch event for haptic feedback
            button.setOnTouchListener(mHapticFeedbackListener);

            boolean isBackspaceButton = i == getBackspaceButtonIndex();

            if (buttonTextAppearance != 0) {
                setTextAppearanceCompat(
                    getContext(), button, isBackspaceButton
                        ? backspaceButtonTextAppearance : buttonTextAppearance
                );
            }

            if (buttonBackground != 0) {
                button.setBackgroundResource(
                    isBackspaceButton ? backspaceButtonBackground : buttonBackground
                );
            }

            if (isBackspaceButton) {
                // The backspace label is an icon glyph, so the button needs the icon font.
                button.setTypeface(getIconfont());
            }

            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private Typeface getIconfont() {
        if (mIconfont == null) {
            mIconfont = Typeface.createFromAsset(
                getContext().getAssets(),
                "icons.ttf"
            );
        }

        return mIconfont;
    }

    /**
     * AT_MOST takes the natural size capped by the spec, so a natural 320 with 300 allowed gives
     * 300. EXACTLY takes the spec size, and UNSPECIFIED takes the natural size.
     */
    private static int determineSize(int maxSize, int measureSpecSize, int measureSpecMode) {
        int result;

        switch (measureSpecMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(maxSize, measureSpecSize);
                break;

            case MeasureSpec.EXACTLY:
                result = measureSpecSize;
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                result = maxSize;
        }

        return result;
    }

    /**
     * Replaces mDigits before relabelling, which keeps the click mapping and the visible labels in
     * step. The backspace child gets mBackspaceButtonText instead of a digit.
     */
    private void updateButtonDigits(boolean shuffle) {
        mDigits = clone(DIGITS, shuffle);

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child instanceof TextView) {
                String text = i == getBackspaceButtonIndex()
                    ? mBackspaceButtonText : Character.toString(mDigits[i]);
                ((TextView) child).setText(text);
            }
        }
    }

    /**
     * Copies src and, if asked, shuffles the copy in place with a Fisher-Yates pass. Each step
     * swaps position i with a random position from 0 to i, so i=9 picks from 0..9. src itself is
     * never changed.
     */
    private static char[] clone(char[] src, boolean shuffle) {
        char[] clone = new char[src.length];
        System.arraycopy(src, 0, clone, 0, clone.length);

        if (shuffle) {
            Random r = new Random();
            for (int i = clone.length - 1; i > 0; i--) {
                int index = r.nextInt(i + 1);

                char tmp = clone[i];
                clone[i] = clone[index];
                clone[index] = tmp;
            }
        }

        return clone;
    }

    /**
     * API 23 added the single-argument setTextAppearance; older versions need the overload that
     * takes a Context.
     */
    private static void setTextAppearanceCompat(Context context, TextView textView, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(context, resId);
        }
    }

    /**
     * The backspace is the child right after the digits, index 10 once mDigits holds the ten
     * digits.
     */
    private int getBackspaceButtonIndex() {
        return mDigits.length;
    }

    /**
     * Returns the child at index as a TextView, or null when getChildAt does not give a TextView.
     */
    @Nullable
    private TextView getButton(int index) {
        if (index < 0 && index >= getChildCount()) {
            return null;
        }

        View child = getChildAt(index);
        if (!(child instanceof TextView)) {
            return null;
        }

        return (TextView) child;
    }

    private void setButtonTextAppearanceResource(final int index, final @StyleRes int resId) {
        TextView textButton = getButton(index);
        if (textButton == null) {
            return;
        }

        // After the style is applied, the backspace gets the icon font back, because the style's
        // typeface would otherwise replace it.
        setTextAppearanceCompat(getContext(), textButton, resId);
        if (index == getBackspaceButtonIndex()) {
            textButton.setTypeface(getIconfont());
        }
    }

    /**
     * Sets the color, size, typeface with style, and shadow. The backspace then gets the icon font
     * again in place of the typeface passed in, so its glyph keeps rendering.
     */
    private void setButtonTextAppearance(int index, @Nullable ColorStateList textColor,
        float textSize, @Nullable Typeface typeface, int textStyle,
        @ColorInt int shadowColor, float shadowDx,
        float shadowDy, float shadowRadius) {

        TextView textButton = getButton(index);
        if (textButton == null) {
            return;
        }

        textButton.setTextColor(textColor);
        textButton.setTextSize(textSize);
        textButton.setTypeface(typeface, textStyle);
        textButton.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        if (index == getBackspaceButtonIndex()) {
            textButton.setTypeface(getIconfont());
        }
    }

    private void setButtonTextAppearance(int index, @ColorInt int textColor, float textSize,
        @Nullable Typeface typeface, int textStyle,
        @ColorInt int shadowColor, float shadowDx,
        float shadowDy, float shadowRadius) {

        setButtonTextAppearance(index, ColorStateList.valueOf(textColor), textSize, typeface, textStyle,
            shadowColor, shadowDx, shadowDy, shadowRadius);
    }

    private void setButtonBackgroundResource(final int index, @DrawableRes int resId) {
        TextView textButton = getButton(index);
        if (textButton == null) {
            return;
        }

        textButton.setBackgroundResource(resId);
    }

    private void setButtonBackground(final int index, @Nullable Drawable drawable) {
        TextView textButton = getButton(index);
        if (textButton == null) {
            return;
        }

        if (drawable == null) {
            textButton.setBackground(null);
        } else {
            // A drawable holds a single callback, so it can drive only one view. Building a new
            // instance from its constant state gives each button its own copy with its own pressed
            // state. Drawables with no constant state are set as they are.
            Drawable.ConstantState constant = drawable.getConstantState();
            if (constant != null) {
                textButton.setBackground(constant.newDrawable());
            } else {
                textButton.setBackground(drawable);
            }
        }
    }
}
