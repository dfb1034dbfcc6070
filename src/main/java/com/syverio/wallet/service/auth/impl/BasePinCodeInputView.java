/*
 * Collects typed PIN characters in a buffer whose cap is at least six, and on submit turns the
 * buffer into an encrypted key wrapped in a PinSecret. Subclasses feed keys through append and
 * delete. Every buffer change goes through onPinCodeChanged, which reports the new length to the
 * listener and, unless keep-key is on, releases the last encrypted key through PinCrypto.
 * Construction throws for any class not listed as a known subclass.
 */
package com.syverio.wallet.service.auth.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.syverio.wallet.service.R;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.util.SyverioLog;
import com.syverio.wallet.service.view.NumericPinCodeInputView;
import com.syverio.wallet.service.view.PinCodeInputView;

public abstract class BasePinCodeInputView extends ViewGroup implements PinCodeInputView
{
    public static final int DEFAULT_LENGTH = 6;

    /**
     * checkInherit matches these entries by exact class name, so only these classes can be built;
     * a subclass of a listed class is still rejected.
     */
    private static final Class[] KNOWN_SUBCLASSES = new Class[]{
            NumericPinCodeInputView.class
    };

    private OnPinCodeInputListener mListener;
    private boolean mIsKeep = false;
    private int     mMaxLength = DEFAULT_LENGTH;

    private PinBuffer   mBuffer = new PinBuffer();
    private String      mKey = null;

    public BasePinCodeInputView(Context context)
    {
        super(context);

        this.init(null);
    }

    public BasePinCodeInputView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.init(attrs);
    }

    public BasePinCodeInputView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePinCodeInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRet)
    {
        super(context, attrs, defStyleAttr, defStyleRet);

        this.init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        this.checkInherit();

        // Without XML attributes the cap stays at DEFAULT_LENGTH; with them, a maxLength below six
        // is raised to six by setMaxLength.
        if (attrs != null)
        {
            TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.AbsPinCodeInputView);

            this.setMaxLength(ta.getInteger(R.styleable.AbsPinCodeInputView_maxLength, DEFAULT_LENGTH));

            ta.recycle();
        }
    }

    private void checkInherit()
    {
        for (Class subClass : KNOWN_SUBCLASSES)
        {
            if (subClass.getName().equals(this.getClass().getName()))
            {
                return;
            }
        }

        throw new RuntimeException("Illegal instance");
    }

    @Override
    public void setOnPinCodeInputListener(OnPinCodeInputListener listener)
    {
        mListener = listener;
    }

    @Override
    public void setKeepKey(boolean keep)
    {
        mIsKeep = keep;
    }

    @Override
    public void setMaxLength(int length)
    {
        // Lengths below six are raised to six, so 4 becomes 6.
        if (length < DEFAULT_LENGTH)
        {
            Log.w(SyverioLog.TAG_PREFIX, "PIN code length must >= " + DEFAULT_LENGTH + ", will fallback to " + DEFAULT_LENGTH);

            length = DEFAULT_LENGTH;
        }
        mMaxLength = length;
        // truncate string if needed
        if(getMaxLength() < mBuffer.length()) {
            // When the new cap is shorter than what is typed, the buffer keeps its leading
            // characters: eight digits with cap 7 keep the first seven, and the listener is told.
            mBuffer.setValue( mBuffer.value().substring(0, getMaxLength()));
            this.onPinCodeChanged();
        }
    }

    @Override
    public int getMaxLength()
    {
        return mMaxLength;
    }

    @Override
    public int getCurrentLength()
    {
        return mBuffer.length();
    }

    @Override
    public PinSecret submit()
    {
        // Releases the previous key first, so this view holds one encrypted key at a time. The
        // buffer is kept, so the reported length does not change.
        this.clearKey();
        mKey = PinCrypto.getInstance().encrypt(mBuffer.value());

        return new PinSecretImpl(mKey);
    }

    @Override
    public PinSecret submitForMultiple()
    {
        String key = PinCrypto.getInstance().encrypt(mBuffer.value());
        // Clears the buffer for the next entry. The key is stored after the change notification,
        // so keep-key off releases the earlier key, not this one.
        mBuffer.clear();
        this.onPinCodeChanged();
        mKey = key;
        return new PinSecretImpl(mKey);
    }

    @Override
    public String submitPlain()
    {
        // Hands back the raw PIN and empties the buffer without making a key; an earlier key is
        // released only when keep-key is off.
        String pin = mBuffer.value();
        mBuffer.clear();
        this.onPinCodeChanged();
        return pin;
    }

    @Override
    public void clear()
    {
        mBuffer.clear();
        // Releases the key whatever keep-key says, unlike the other buffer changes.
        this.clearKey();
        this.onPinCodeChanged();
    }

    @Override
    public int getStrengthLevel(int orderNumber)
    {
        return mBuffer.strengthLevel(orderNumber);
    }

    @Override
    public boolean isSamePin(PinSecret secret0, PinSecret secret1)
    {
        // Both arguments must be PinSecretImpl objects, or the cast throws ClassCastException.
        return PinSecretHelper.comparePins((PinSecretImpl) secret0, (PinSecretImpl) secret1);
    }

    protected void append(char keyValue)
    {
        // At the cap, further keys are dropped without notifying the listener.
        if (this.getCurrentLength() == this.getMaxLength())
        {
            return;
        }

        mBuffer.append(keyValue);

        this.onPinCodeChanged();
    }

    protected void delete()
    {
        // An empty buffer still reports length 0 but skips onPinCodeChanged, so a stored key
        // survives.
        if (this.getCurrentLength() == 0)
        {
            if (mListener != null)
            {
                this.mListener.onChanged(0);
            }

            return;
        }

        mBuffer.deleteLast();

        this.onPinCodeChanged();
    }

    private void onPinCodeChanged()
    {
        // With keep-key on, a key from submit outlives later edits until clear or the next submit.
        if (!mIsKeep)
        {
            this.clearKey();
        }

        if (mListener != null)
        {
            this.mListener.onChanged(mBuffer.length());
        }
    }

    private void clearKey()
    {
        if (mKey != null)
        {
            // Nulling the field after release keeps a later call from releasing the same key
            // twice.
            PinCrypto.getInstance().release(mKey);
            mKey = null;
        }
    }
}
