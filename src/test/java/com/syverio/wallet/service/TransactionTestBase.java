/*
 * Shared helpers for the transaction tests, built on SdkTestBase's await, backend and PIN. Before
 * each test the Wallets instance is fetched. wallet creates a wallet and finds it again in the
 * wallet list, while send and history wrap the usual createTransaction and getHistory calls.
 * wallet and options read their varargs as alternating key-value pairs, so an odd count throws
 * ArrayIndexOutOfBoundsException. soleError checks that a call fails once and never answers again.
 */
package com.syverio.wallet.service;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.auth.results.GetActionTokenResult;
import com.syverio.wallet.service.wallet.Wallet;
import com.syverio.wallet.service.wallet.Wallets;
import com.syverio.wallet.service.wallet.results.CreateTransactionResult;
import com.syverio.wallet.service.wallet.results.CreateWalletResult;
import com.syverio.wallet.service.wallet.results.GetHistoryResult;
import com.syverio.wallet.service.wallet.results.GetTransactionFeeResult;
import com.syverio.wallet.service.wallet.results.GetWalletsResult;

import org.junit.Before;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

/** What the transaction tests share: wallets made through Wallets, PINs from the pad, SMS codes. */
public abstract class TransactionTestBase extends SdkTestBase {

    /**
     * An address of 0x followed by 40 hex digits. The ABI test pads exactly those digits into the
     * call data.
     */
    protected static final String TO = "0x00000000000000000000000000000000000000aa";
    protected Wallets wallets;

    /** Runs after SdkTestBase has configured WalletSdk, which Wallets needs first. */
    @Before
    public void takeWallets() {
        wallets = Wallets.getInstance();
    }

    /** Creates a wallet of the currency (with the options, as key-value pairs) and returns it. */
    protected Wallet wallet(long currency, String... options) throws Throwable {
        Map<String, String> map = new HashMap<>();
        // If a key appears twice, the later value overwrites the earlier one in the map.
        for (int i = 0; i < options.length; i += 2) {
            map.put(options[i], options[i + 1]);
        }
        CreateWalletResult created = await(c -> wallets.createWallet(currency, "", 0, "w", PIN, map, c));
        // Only the walletId is taken from the create result. The full Wallet, including address,
        // comes from the list, matched by id.
        GetWalletsResult list = await(wallets::getWallets);
        for (Wallet wallet : list.wallets) {
            if (wallet.walletId == created.walletId) {
                return wallet;
            }
        }
        throw new AssertionError("wallet " + created.walletId + " not listed");
    }

    protected static Map<String, Object> options(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // Keys are cast to String, so a non-String key throws ClassCastException.
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** An SMS code asked for a transaction: {action token, the code the user reads}. */
    protected String[] sms() throws Throwable {
        // The code is always requested for currency 60. lastSms is read right after the answer, so
        // it holds this code.
        GetActionTokenResult token = await(c -> wallets.getTransactionSmsCode(60, c));
        return new String[] {token.actionToken, backend.lastSms()};
    }

    /**
     * Makes the call, which must fail before sending anything, and returns its error; a request
     * sent anyway would have answered a second time by the time a later request has.
     */
    protected <T> Throwable soleError(Consumer<Callback<T>> call) throws Throwable {
        // Counts every answer, both result and error, across the whole test run after the call.
        AtomicInteger answers = new AtomicInteger();
        Answer<T> answer = new Answer<>();
        call.accept(new Callback<T>() {
            @Override
            public void onResult(T result) {
                answers.incrementAndGet();
                answer.onResult(result);
            }

            @Override
            public void onError(Throwable error) {
                answers.incrementAndGet();
                answer.onError(error);
            }
        });
        // The first answer only ends this wait. A later answer would still raise the counter.
        answer.waitFor();
        // An unrelated request made afterwards is answered only after any request the call might
        // have sent, given the one-at-a-time answering that the lock test relies on.
        await((Callback<GetTransactionFeeResult> c) -> wallets.getTransactionFee(60, c));
        // The sleep and idle give a late second answer time to be delivered before the count is
        // checked.
        Thread.sleep(200);
        idle();
        // Exactly one answer: the failure itself and nothing after it.
        assertEquals(1, answers.get());
        return answer.error;
    }

    protected CreateTransactionResult send(long currency, String amount, Map<String, Object> options) throws Throwable {
        // options may be null, as the tests pass it when no options are needed.
        return await(c -> wallets.createTransaction(currency, "", TO, amount, "", PIN, options, c));
    }

    protected GetHistoryResult history(long currency, String address) throws Throwable {
        // Reads the first 50 entries of the wallet's history.
        return await(c -> wallets.getHistory(currency, "", address, 0, 50, c));
    }
}
