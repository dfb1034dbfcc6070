/*
 * Drives the SDK's biometric paths end to end against the test backend. Each test signs up with a
 * PIN, registers a biometric key, then calls the Bio variants of wallet requests while a helper
 * thread answers the system prompt. prompted wraps a call so that a watcher thread waits for
 * ShadowBiometricPrompt to hold a prompt and then runs an answer: authenticate,
 * pressNegativeButton or a shadow method. Bio results are compared with those of the PIN-only
 * variants. Failure cases check the error code and that the WalletConnect history stays empty. The
 * AndroidKeyStore provider must be installed before WalletsImpl touches its key, which sets the
 * order of the setup steps.
 */
package com.syverio.wallet.service.auth.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.biometrics.IBiometricServiceReceiver;
import android.os.RemoteException;

import androidx.fragment.app.FragmentActivity;

import com.syverio.wallet.service.SdkTestBase;
import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.auth.results.BiometricsType;
import com.syverio.wallet.service.auth.results.GetSignedActionTokenResult;
import com.syverio.wallet.service.auth.results.GetUserStateResult;
import com.syverio.wallet.service.auth.results.RegisterPubkeyResult;
import com.syverio.wallet.service.auth.results.UpdateDeviceInfoResult;
import com.syverio.wallet.service.wallet.ApiHistoryItem;
import com.syverio.wallet.service.wallet.Wallets;
import com.syverio.wallet.service.wallet.results.CallAbiFunctionResult;
import com.syverio.wallet.service.wallet.results.CreateTransactionResult;
import com.syverio.wallet.service.wallet.results.CreateWalletResult;
import com.syverio.wallet.service.wallet.results.GetApiHistoryResult;
import com.syverio.wallet.service.wallet.results.GetTransactionInfoResult;
import com.syverio.wallet.service.wallet.results.ReplaceTransactionResult;
import com.syverio.wallet.service.wallet.results.RequestSecureTokenResult;
import com.syverio.wallet.service.wallet.results.SetSolTokenAccountTransactionResult;
import com.syverio.wallet.service.wallet.results.SignMessageResult;
import com.syverio.wallet.service.wallet.results.SignedRawTxResult;
import com.syverio.wallet.standin.AndroidKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The biometric key, the device and biometric signing. Robolectric's shadows stand in for
 * the sensor and the prompt, the stand-in AndroidKeyStore provider for the hardware key store. The
 * class sits in WalletsImpl's package to replace the key under the SDK's own alias.
 */
public class BiometricJobsTest extends SdkTestBase {

    /**
     * Currency passed to every wallet call here; registerKeyAndWallet creates the main wallet
     * under it.
     */
    private static final long ETH = 60;
    /**
     * Title and negative-button text handed to every call that shows a prompt; pressNegativeButton
     * triggers the button built from USE_SMS.
     */
    private static final String TITLE = "Confirm";
    private static final String USE_SMS = "Use SMS";
    private static final String TO = "0x00000000000000000000000000000000000000aa";
    /**
     * Contract address that both ABI calls target; callAbiFunctionBio reuses the data of the
     * approve transaction made against it.
     */
    private static final String USDT = "0xdac17f958d2ee523a2206206994597c13d831ec7";
    /**
     * WalletConnect transaction JSON that is signed both with the PIN and through the prompt, so
     * the two results can be compared.
     */
    private static final String TX = "{\"to\":\"0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed\",\"value\":\"0x1\"}";

    /**
     * Application context; its BiometricManager service is the shadow that
     * withoutSensorBiometricsAreUnsupported switches off.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private WalletsImpl wallets;
    /**
     * Fully set-up activity, passed as the first argument to every call that shows a biometric
     * prompt.
     */
    private FragmentActivity activity;

    @Before
    public void signUpOnDevice() throws Throwable {
        // Providers are JVM-wide and outlive a single test, so the provider is added only when
        // none of that name is registered yet; it must be in place before WalletsImpl creates or
        // reads its key.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStore());
        }
        // Cast to WalletsImpl so that signatureOfAnotherKeyIsRefused can read getKeyAlias.
        wallets = (WalletsImpl) Wallets.getInstance();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Every test starts from an account with the PIN set, so calls taking PIN or secret(PIN)
        // can pass.
        signUpWithPin();
    }

    @Test
    public void biometricKeyAndDevice() throws Throwable {
        // The BiometricManager shadow reports that authentication is possible unless told
        // otherwise, and the SDK reports that as FINGER.
        assertEquals(BiometricsType.FINGER, wallets.getBiometricsType(context));
        assertFalse(wallets.isBioKeyExist());
        // The key exists only after registerPubkey; the backend then reports biometrics enabled
        // for the user.
        await((Callback<RegisterPubkeyResult> c) -> wallets.registerPubkey(c));
        assertTrue(wallets.isBioKeyExist());
        assertTrue(await((Callback<GetUserStateResult> c) -> auth.getUserState(c)).userState.enableBiometrics);
        // Both overloads, one taking the context and one the BiometricsType ordinal, must complete
        // without error.
        await((Callback<UpdateDeviceInfoResult> c) -> wallets.updateDeviceInfo(context, c));
        await((Callback<UpdateDeviceInfoResult> c) -> wallets.updateDeviceInfo(BiometricsType.FINGER.ordinal(), c));
    }

    @Test
    public void signedActionTokenAndBioRequests() throws Throwable {
        // Key and wallet must exist first: getSignedActionToken fails with -1 without a key, and
        // the cancel below needs a history entry on this wallet.
        long walletId = registerKeyAndWallet();
        GetSignedActionTokenResult signed = await(prompted((Callback<GetSignedActionTokenResult> c) ->
                wallets.getSignedActionToken(activity, TITLE, USE_SMS, c), BiometricJobsTest::authenticate));
        // The action token is 32 characters long and comes back with a non-empty signature.
        assertEquals(32, signed.actionToken.length());
        assertFalse(signed.signature.isEmpty());

        // A Bio request signs as the PIN request does once the backend has checked the signature.
        String expected = await((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTransaction(ETH, TX, PIN, c)).signedTx;
        // The String PIN overload and the PinSecret overload must both yield exactly the signed
        // transaction of the PIN-only call, so the prompt adds a check but changes no bytes.
        assertEquals(expected, await(prompted((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTransactionBio(
                activity, TITLE, USE_SMS, ETH, TX, PIN, c), BiometricJobsTest::authenticate)).signedTx);
        assertEquals(expected, await(prompted((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTransactionBio(
                activity, TITLE, USE_SMS, ETH, TX, secret(PIN), c),
                BiometricJobsTest::authenticate)).signedTx);
        // Typed data and message signing are checked only for a non-null result, since no PIN-only
        // counterpart is compared here.
        assertNotNull(await(prompted((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTypedDataBio(
                activity, TITLE, USE_SMS, ETH, "{}", PIN, c), BiometricJobsTest::authenticate)).signedTx);
        assertNotNull(await(prompted((Callback<SignMessageResult> c) -> wallets.walletConnectSignMessageBio(
                activity, TITLE, USE_SMS, ETH, "Hello", PIN, null, c), BiometricJobsTest::authenticate)).signedMessage);
        // The first history entry supplies the access id and txid the Bio cancel takes; the
        // cancel's txno equals that access id, and the same entry then reads CANCELLED.
        ApiHistoryItem item = history(walletId).apiHistoryItems[0];
        assertEquals(item.accessId, await(prompted((Callback<CreateTransactionResult> c) -> wallets.cancelWalletConnectTransactionBio(
                activity, TITLE, USE_SMS, walletId, item.accessId, item.txid, PIN, c),
                BiometricJobsTest::authenticate)).txno);
        assertEquals(ApiHistoryItem.Status.CANCELLED.ordinal(), history(walletId).apiHistoryItems[0].status);
    }

    @Test
    public void bioTransactionRequests() throws Throwable {
        long walletId = registerKeyAndWallet();
        // Second wallet, created with currency 501, which setSolTokenAccountTransactionBio needs
        // below.
        long sol = await((Callback<CreateWalletResult> c) -> wallets.createWallet(501, "", 0, "Sol", PIN, null, c)).walletId;
        // bio gets T from the assigned type here; where the result is dereferenced directly, as
        // with signRawTxBio, an explicit type witness supplies it instead.
        CreateTransactionResult sent = bio(c -> wallets.createTransactionBio(activity, TITLE, USE_SMS, ETH, "", TO, "0.5", "", PIN, null, c));
        // Reading the transaction back by its txid confirms that the Bio call sent the requested
        // amount.
        assertEquals("0.5", await((Callback<GetTransactionInfoResult> c) -> wallets.getTransactionInfo(ETH, sent.txid, c)).amount);
        // Each replacement returns its own txno and txid, so the cancel must use those of the
        // faster transaction, not those of the first one.
        ReplaceTransactionResult faster = bio(c -> wallets.increaseTransactionFeeBio(activity, TITLE, USE_SMS, walletId, sent.txno, sent.txid, secret(PIN), c));
        bio((Callback<ReplaceTransactionResult> c) -> wallets.cancelTransactionBio(activity, TITLE, USE_SMS, walletId, faster.txno, faster.txid, PIN, c));
        // Must come before the next call, which passes no PIN to fall back on.
        bio((Callback<RequestSecureTokenResult> c) -> wallets.requestSecureTokenBio(activity, TITLE, USE_SMS, PIN, c));
        // spends the secure token instead of a PIN
        bio((Callback<CreateTransactionResult> c) -> wallets.createTransactionBio(activity, TITLE, USE_SMS, ETH, "", TO, "0.25", "", null, c));

        // Arguments for approve(address,uint256): the recipient and 7 as a BigInteger; the output
        // echoes them as approve(TO,7).
        Object[] args = {TO, BigInteger.valueOf(7)};
        CallAbiFunctionResult approved = bio(c -> wallets.callAbiFunctionTransactionBio(activity, TITLE, USE_SMS, ETH, USDT, TO,
                "approve(address,uint256)", args, "0", PIN, c));
        assertEquals("approve(" + TO + ",7)", approved.output);
        // The encoded call data of the approve transaction is read back and passed as the data
        // option, so callAbiFunctionBio repeats the same call through the options form.
        String data = await((Callback<GetTransactionInfoResult> c) -> wallets.getTransactionInfo(ETH, approved.txid, c)).data;
        Map<String, Object> options = new HashMap<>();
        options.put("data", data);
        bio((Callback<CallAbiFunctionResult> c) -> wallets.callAbiFunctionBio(activity, TITLE, USE_SMS, ETH, USDT, options, PIN, c));

        // Unsigned transaction hex that the PIN path signs first; both raw-signing Bio variants
        // must reproduce its signature exactly.
        String raw = "0xf86c0a8502540be400825208";
        String signedTx = await((Callback<SignedRawTxResult> c) -> wallets.signRawTx(walletId, raw, PIN, c)).signedTx;
        assertEquals(signedTx, this.<SignedRawTxResult>bio(c -> wallets.signRawTxBio(activity, TITLE, USE_SMS, walletId, raw, PIN, c)).signedTx);
        assertEquals(signedTx, this.<SignedRawTxResult>bio(c -> wallets.commonSignRawTxBio(activity, TITLE, USE_SMS, walletId, raw, secret(PIN), c)).signedTx);
        bio((Callback<SetSolTokenAccountTransactionResult> c) -> wallets.setSolTokenAccountTransactionBio(activity, TITLE, USE_SMS, sol, PIN, c));
        String message = await((Callback<SignMessageResult> c) -> wallets.signMessage(ETH, "Hello", PIN, null, c)).signedMessage;
        // Message signing with the PIN and with the prompt must produce identical text.
        assertEquals(message, this.<SignMessageResult>bio(c -> wallets.signMessageBio(activity, TITLE, USE_SMS, ETH, "Hello", PIN, null, c)).signedMessage);
    }

    @Test
    public void withoutSensorBiometricsAreUnsupported() throws Throwable {
        // Shadow.extract reaches the shadow behind the system service, so the SDK sees a device
        // that cannot authenticate.
        ShadowBiometricManager sensor = Shadow.extract(context.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(false);
        assertEquals(BiometricsType.NONE, wallets.getBiometricsType(context));
        // Without a sensor each biometric call fails with -6 before any prompt shows, so none is
        // wrapped in prompted, and no key is left behind.
        assertEquals(-6, errorCode((Callback<RegisterPubkeyResult> c) -> wallets.registerPubkey(c)));
        assertFalse(wallets.isBioKeyExist());
        assertEquals(-6, errorCode((Callback<GetSignedActionTokenResult> c) -> wallets.getSignedActionToken(activity, TITLE, USE_SMS, c)));
        assertEquals(-6, errorCode((Callback<SignedRawTxResult> c) ->
                wallets.walletConnectSignTransactionBio(activity, TITLE, USE_SMS, ETH, TX, PIN, c)));
    }

    @Test
    public void cancelledOrFailedPromptIsMappedAndSendsNothing() throws Throwable {
        // no key made yet: the signature cannot start
        assertEquals(-1, errorCode((Callback<GetSignedActionTokenResult> c) -> wallets.getSignedActionToken(activity, TITLE, USE_SMS, c)));
        long walletId = registerKeyAndWallet();
        // the negative button carries otpRef
        assertEquals(-7, errorCode(prompted((Callback<GetSignedActionTokenResult> c) ->
                wallets.getSignedActionToken(activity, TITLE, USE_SMS, c), BiometricJobsTest::pressNegativeButton)));
        // A session cancelled by the system, and one ending in lockout after a failed attempt,
        // both map to -1, unlike the -7 of the negative button.
        assertEquals(-1, errorCode(prompted((Callback<GetSignedActionTokenResult> c) ->
                wallets.getSignedActionToken(activity, TITLE, USE_SMS, c), ShadowBiometricPrompt::cancelCurrentSession)));
        assertEquals(-1, errorCode(prompted((Callback<GetSignedActionTokenResult> c) ->
                wallets.getSignedActionToken(activity, TITLE, USE_SMS, c), () -> {
                    ShadowBiometricPrompt.failCurrentSessionOnce();
                    ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
                })));
        // The Bio signing request maps the negative button the same way as the token request does.
        assertEquals(-7, errorCode(prompted((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTransactionBio(
                activity, TITLE, USE_SMS, ETH, TX, PIN, c), BiometricJobsTest::pressNegativeButton)));
        // A total of 0 shows that none of the refused requests reached the WalletConnect history.
        assertEquals(0, history(walletId).total);
    }

    @Test
    public void signatureOfAnotherKeyIsRefused() throws Throwable {
        long walletId = registerKeyAndWallet();
        // The key store now holds a key the backend was never given.
        assertNotNull(BiometricUtil.createKeys(wallets.getKeyAlias()));
        // The prompt succeeds with the replaced key, but the backend refuses the signature with
        // 104.
        assertEquals(104, errorCode(prompted((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTransactionBio(
                activity, TITLE, USE_SMS, ETH, TX, PIN, c), BiometricJobsTest::authenticate)));
        // Nothing is recorded for the refused request.
        assertEquals(0, history(walletId).total);
    }

    /** A Bio call whose prompt the user authenticates. */
    private <T> T bio(Consumer<Callback<T>> call) throws Throwable {
        return await(prompted(call, BiometricJobsTest::authenticate));
    }

    private long registerKeyAndWallet() throws Throwable {
        await((Callback<RegisterPubkeyResult> c) -> wallets.registerPubkey(c));
        return await((Callback<CreateWalletResult> c) -> wallets.createWallet(ETH, "", 0, "Main", PIN, null, c)).walletId;
    }

    /**
     * WalletConnect request history of the wallet, fetched with the arguments 0 and 10; tests read
     * its first entry and its total.
     */
    private GetApiHistoryResult history(long walletId) throws Throwable {
        return await((Callback<GetApiHistoryResult> c) -> wallets.getWalletConnectApiHistory(walletId, 0, 10, c));
    }

    /** The call, with the user answering its biometric prompt by answer as soon as it shows. */
    private static <T> Consumer<Callback<T>> prompted(Consumer<Callback<T>> call, Runnable answer) {
        // The watcher starts before the call, so it is already polling when the call shows its
        // prompt, whether the call returns at once or only after the answer.
        return callback -> {
            Thread user = new Thread(() -> {
                try {
                    // Polls every 5 ms and gives up after 6000 tries, about 30 seconds, in which
                    // case no answer is given.
                    for (int i = 0; ShadowBiometricPrompt.getCurrentPrompt() == null; i++) {
                        if (i == 6000) {
                            return;
                        }
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                // The answer runs on this watcher thread, not on the test thread.
                answer.run();
            });
            user.start();
            call.accept(callback);
        };
    }

    /**
     * A successful authentication as the system service reports it to the prompt, which answers
     * with the CryptoObject it was given; Robolectric 4.18.1's authenticateCurrentSessionSuccessfully
     * answers with none, and BiometricUtil needs its Signature.
     */
    private static void authenticate() {
        // The prompt is read first because reset clears the shadow's static state, which keeps a
        // later prompted call from finding this prompt.
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        ShadowBiometricPrompt.reset();
        try {
            // The receiver is a remote interface whose method declares RemoteException, and a
            // Runnable cannot throw it, hence the unchecked wrap.
            ReflectionHelpers.<IBiometricServiceReceiver>getField(prompt, "mBiometricServiceReceiver")
                    .onAuthenticationSucceeded(BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the system does when the user taps the prompt's negative button. */
    private static void pressNegativeButton() {
        // The negative-button record is a private field of the prompt, and its executor and
        // listener are read by reflection; the click runs on that executor, as a real tap would,
        // with a null dialog and BUTTON_NEGATIVE.
        Object button = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
        Executor executor = ReflectionHelpers.getField(button, "executor");
        DialogInterface.OnClickListener listener = ReflectionHelpers.getField(button, "listener");
        executor.execute(() -> listener.onClick(null, DialogInterface.BUTTON_NEGATIVE));
    }
}
