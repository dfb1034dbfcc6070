/*
 * Exercises the WalletConnect calls of Wallets against the backend for one signed-up user who owns
 * an Ethereum wallet. That wallet is created fresh before each test, and its id is kept in
 * walletId. Signing calls add records to the wallet's API history, which the tests read back in
 * order, page and filter, and then send or cancel. Each PIN call is tried with a plain PIN, with
 * secret(PIN), and with an SMS action token and code. The code is fetched beforehand through sms,
 * since each variant needs its own code. Refused calls are checked by their numeric error codes.
 */
package com.syverio.wallet.service;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.auth.results.RegisterPhoneNumberResult;
import com.syverio.wallet.service.wallet.ApiHistoryItem;
import com.syverio.wallet.service.wallet.ApiHistoryItem.Status;
import com.syverio.wallet.service.wallet.ChainInfo;
import com.syverio.wallet.service.wallet.Wallets;
import com.syverio.wallet.service.wallet.results.CreateTransactionResult;
import com.syverio.wallet.service.wallet.results.CreateWalletResult;
import com.syverio.wallet.service.wallet.results.GetApiHistoryResult;
import com.syverio.wallet.service.wallet.results.GetNonceResult;
import com.syverio.wallet.service.wallet.results.GetWalletConnectSignedTxResult;
import com.syverio.wallet.service.wallet.results.GetWalletConnectUnsignedDataResult;
import com.syverio.wallet.service.wallet.results.SendSignedTxResult;
import com.syverio.wallet.service.wallet.results.SignMessageResult;
import com.syverio.wallet.service.wallet.results.SignedRawTxResult;
import com.syverio.wallet.service.wallet.results.WalletConnectGetSupportedChainResult;
import com.syverio.wallet.service.wallet.results.WalletConnectSyncResult;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** WalletConnect chains, signing and records, through Wallets.getInstance(). */
public class WalletConnectJobsTest extends SdkTestBase {

    /**
     * Currency id of the Ethereum wallet. The chain map checks that eip155:1 maps to it.
     */
    private static final long ETH = 60;
    /**
     * EIP-712 style typed data with a primary type and one message field. It is signed unchanged
     * in every typed-data call.
     */
    private static final String TYPED = "{\"primaryType\":\"Mail\",\"message\":{\"contents\":\"Hello\"}}";

    private Wallets wallets;
    private long walletId;

    @Before
    public void signUpWithWallet() throws Throwable {
        wallets = Wallets.getInstance();
        signUpWithPin();
        // The wallet is created with null options. Its id is the one every history, nonce and
        // cancel call below passes.
        walletId = await((Callback<CreateWalletResult> c) -> wallets.createWallet(ETH, "", 0, "Main", PIN, null, c)).walletId;
    }

    @Test
    public void chainsNonceAndSync() throws Throwable {
        // A Bitcoin wallet, currency 0, is added so that sync can be seen leaving it out.
        await((Callback<CreateWalletResult> c) -> wallets.createWallet(0, "", 0, "Bitcoin", PIN, null, c));
        Map<String, ChainInfo> chains = await((Callback<WalletConnectGetSupportedChainResult> c) ->
                wallets.walletConnectGetSupportedChain(c)).chainMap;
        // Only two chains are listed: the Ethereum one and a Solana one mapped to currency 501.
        assertEquals(2, chains.size());
        assertEquals(ETH, chains.get("eip155:1").currency);
        assertEquals("Ethereum", chains.get("eip155:1").chainName);
        assertEquals(501, chains.get("solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp").currency);
        // the Bitcoin wallet is on no WalletConnect chain
        assertArrayEquals(new long[] {walletId},
                await((Callback<WalletConnectSyncResult> c) -> wallets.walletConnectSync(c)).walletIds);
        // The nonce starts at 0 and rises by one for each signed transaction. After two signings
        // it is 2.
        assertEquals(0, nonce());
        signTransaction(1);
        signTransaction(2);
        assertEquals(2, nonce());
    }

    @Test
    public void signingWithEveryPinVariant() throws Throwable {
        String tx = transaction(7);
        // All six codes are fetched before any signing, one per SMS variant. Each code is then
        // used once.
        String[] sms1 = sms(), sms2 = sms(), sms3 = sms(), sms4 = sms(), sms5 = sms(), sms6 = sms();
        List<Consumer<Callback<SignedRawTxResult>>> typedData = Arrays.asList(
                c -> wallets.walletConnectSignTypedData(ETH, TYPED, PIN, c),
                c -> wallets.walletConnectSignTypedData(ETH, TYPED, secret(PIN), c),
                c -> wallets.walletConnectSignTypedDataSms(sms1[0], sms1[1], ETH, TYPED, secret(PIN), c),
                c -> wallets.walletConnectSignTypedDataSms(sms2[0], sms2[1], ETH, TYPED, PIN, c));
        List<Consumer<Callback<SignedRawTxResult>>> transactions = Arrays.asList(
                c -> wallets.walletConnectSignTransaction(ETH, tx, PIN, c),
                c -> wallets.walletConnectSignTransaction(ETH, tx, secret(PIN), c),
                c -> wallets.walletConnectSignTransactionSms(sms3[0], sms3[1], ETH, tx, secret(PIN), c),
                c -> wallets.walletConnectSignTransactionSms(sms4[0], sms4[1], ETH, tx, PIN, c));
        List<Consumer<Callback<SignMessageResult>>> messages = Arrays.asList(
                c -> wallets.walletConnectSignMessage(ETH, "Hello", PIN, null, c),
                c -> wallets.walletConnectSignMessage(ETH, "Hello", secret(PIN), null, c),
                c -> wallets.walletConnectSignMessageSms(sms5[0], sms5[1], ETH, "Hello", secret(PIN), null, c),
                c -> wallets.walletConnectSignMessageSms(sms6[0], sms6[1], ETH, "Hello", PIN, null, c));
        // The same wallet signing the same data gives the same signature, whichever PIN variant.
        Set<String> signatures = new HashSet<>();
        for (Consumer<Callback<SignedRawTxResult>> call : typedData) {
            signatures.add(await(call).signedTx);
        }
        for (Consumer<Callback<SignedRawTxResult>> call : transactions) {
            signatures.add(await(call).signedTx);
        }
        for (Consumer<Callback<SignMessageResult>> call : messages) {
            signatures.add(await(call).signedMessage);
        }
        // Each of the three kinds of data gives one signature, whichever of the four PIN variants
        // signed it. That makes 3 distinct values from 12 calls, and 12 history records.
        assertEquals(3, signatures.size());
        assertEquals(12, history(0, 20, null).total);

        // This thirteenth signing becomes record 12, because records are listed oldest first.
        String signedTx = await((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTransaction(ETH, tx, PIN, c)).signedTx;
        SendSignedTxResult sent = await((Callback<SendSignedTxResult> c) -> wallets.walletConnectSendSignedTransaction(ETH, signedTx, c));
        // Sending the signed transaction sets the txid on that existing record and does not add a
        // new one.
        assertEquals(history(0, 20, null).apiHistoryItems[12].txid, sent.txid);
        assertEquals(Status.PENDING.name(), sent.state);
        // a transaction signed elsewhere is kept as a new record
        SendSignedTxResult other = await((Callback<SendSignedTxResult> c) -> wallets.walletConnectSendSignedTransaction(ETH, "0xf86b01", c));
        ApiHistoryItem kept = history(0, 20, null).apiHistoryItems[13];
        assertEquals(other.txid, kept.txid);
        assertEquals("0xf86b01", await((Callback<GetWalletConnectSignedTxResult> c) ->
                wallets.getWalletConnectSignedTx(walletId, kept.accessId, c)).signedTx);
    }

    @Test
    public void recordsReadBackAndCancelledWithEveryPinVariant() throws Throwable {
        // The four signings run in order, so items[i] holds value i + 1 and nonce i.
        String[] signed = {signTransaction(1), signTransaction(2), signTransaction(3), signTransaction(4)};
        ApiHistoryItem[] items = await((Callback<GetApiHistoryResult> c) ->
                wallets.getWalletConnectApiHistory(walletId, 0, 10, c)).apiHistoryItems;
        assertEquals(4, items.length);
        assertEquals("eth_signTransaction", items[0].apiName);
        assertEquals(walletId, items[0].walletId);
        // The gas price is stored as given in the transaction JSON.
        assertEquals("0x3b9aca00", items[0].gasPrice);
        assertEquals(Status.PENDING.ordinal(), items[0].status);
        assertEquals(3, items[3].nonce);
        assertEquals(signed[1], await((Callback<GetWalletConnectSignedTxResult> c) ->
                wallets.getWalletConnectSignedTx(walletId, items[1].accessId, c)).signedTx);
        // The unsigned data reads back as the exact JSON string that was signed.
        assertEquals(transaction(2), await((Callback<GetWalletConnectUnsignedDataResult> c) ->
                wallets.getWalletConnectUnsignedData(walletId, items[1].accessId, c)).unsignedData);

        String[] sms1 = sms(), sms2 = sms();
        List<Consumer<Callback<CreateTransactionResult>>> cancels = Arrays.asList(
                c -> wallets.cancelWalletConnectTransaction(walletId, items[0].accessId, items[0].txid, PIN, c),
                c -> wallets.cancelWalletConnectTransaction(walletId, items[1].accessId, items[1].txid, secret(PIN), c),
                c -> wallets.cancelWalletConnectTransactionSms(sms1[0], sms1[1], walletId, items[2].accessId, items[2].txid, secret(PIN), c),
                c -> wallets.cancelWalletConnectTransactionSms(sms2[0], sms2[1], walletId, items[3].accessId, items[3].txid, PIN, c));
        // each cancel answers a new pin token, which the next PIN request needs
        for (int i = 0; i < cancels.size(); i++) {
            // A cancel answers with the record's accessId as txno and a new txid. This is the
            // replacement transaction, signed and hex-encoded.
            CreateTransactionResult result = await(cancels.get(i));
            assertEquals(items[i].accessId, result.txno);
            assertNotEquals(items[i].txid, result.txid);
            assertTrue(result.signedTx.startsWith("0x"));
        }
        // All four records, cancelled with different PIN variants, end as CANCELLED.
        for (ApiHistoryItem item : history(0, 10, null).apiHistoryItems) {
            assertEquals(Status.CANCELLED.ordinal(), item.status);
        }
    }

    @Test
    public void wrongPinOrCodeIsRefusedAndKeepsNothing() throws Throwable {
        signTransaction(1);
        ApiHistoryItem item = history(0, 10, null).apiHistoryItems[0];
        String[] sms = sms();
        // A wrong PIN is answered with 10002, whether plain or through secret.
        assertEquals(10002, errorCode((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTypedData(ETH, TYPED, "000000", c)));
        assertEquals(10002, errorCode((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTransaction(ETH, transaction(2), secret("000000"), c)));
        // A wrong SMS code is answered with 103, even though the PIN is right.
        assertEquals(103, errorCode((Callback<SignMessageResult> c) -> wallets.walletConnectSignMessageSms(sms[0], "000000", ETH, "Hello", PIN, null, c)));
        assertEquals(10002, errorCode((Callback<CreateTransactionResult> c) ->
                wallets.cancelWalletConnectTransaction(walletId, item.accessId, item.txid, "000000", c)));
        // a null PIN is refused before any request
        assertEquals(-3, errorCode((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTypedData(ETH, TYPED, (String) null, c)));

        GetApiHistoryResult history = history(0, 10, null);
        // None of the refused calls added a record, and the one record is still pending.
        assertEquals(1, history.total);
        assertEquals(Status.PENDING.ordinal(), history.apiHistoryItems[0].status);
        // the refused cancel left neither the lock nor a stale pin token behind
        await((Callback<CreateTransactionResult> c) -> wallets.cancelWalletConnectTransaction(walletId, item.accessId, item.txid, PIN, c));
    }

    @Test
    public void historyPagesAndFilters() throws Throwable {
        long before = System.currentTimeMillis();
        await((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTypedData(ETH, TYPED, PIN, c));
        await((Callback<SignMessageResult> c) -> wallets.walletConnectSignMessage(ETH, "Hello", PIN, null, c));
        signTransaction(1);
        signTransaction(2);
        signTransaction(3);

        Set<String> seen = new HashSet<>();
        // Start values 0, 2 and 4 read pages of 2, 2 and 1 of the five records. total always gives
        // the full count.
        for (int start = 0; start < 5; start += 2) {
            GetApiHistoryResult page = history(start, 2, null);
            assertEquals(5, page.total);
            assertEquals(start, page.start);
            assertEquals(start < 4 ? 2 : 1, page.apiHistoryItems.length);
            for (ApiHistoryItem item : page.apiHistoryItems) {
                seen.add(item.accessId);
                // records without a transaction are done; transactions wait
                assertEquals(item.txid.isEmpty() ? Status.DONE.ordinal() : Status.PENDING.ordinal(), item.status);
            }
        }
        // Five distinct accessIds across the pages, so the pages neither overlap nor skip a
        // record.
        assertEquals(5, seen.size());

        GetApiHistoryResult transactions = history(0, 10, options("api_name", "eth_signTransaction"));
        assertEquals(3, transactions.total);
        for (ApiHistoryItem item : transactions.apiHistoryItems) {
            assertEquals("eth_signTransaction", item.apiName);
        }
        // The message signing is recorded under the api name personal_sign.
        assertEquals(1, history(0, 10, options("api_name", "personal_sign")).total);
        // start_time and end_time compare against record times in milliseconds. A start one minute
        // in the future, or an end before the first record, matches nothing.
        assertEquals(5, history(0, 10, options("start_time", before)).total);
        assertEquals(0, history(0, 10, options("start_time", System.currentTimeMillis() + 60000)).total);
        assertEquals(0, history(0, 10, options("end_time", before - 1)).total);
    }

    @Test
    public void cancelledRecordReadsBackAndStaysCancelled() throws Throwable {
        String signedTx = signTransaction(1);
        ApiHistoryItem item = history(0, 10, null).apiHistoryItems[0];
        await((Callback<CreateTransactionResult> c) -> wallets.cancelWalletConnectTransaction(walletId, item.accessId, item.txid, PIN, c));

        ApiHistoryItem cancelled = history(0, 10, null).apiHistoryItems[0];
        assertEquals(Status.CANCELLED.ordinal(), cancelled.status);
        // The record keeps the txid it was signed with. Only the cancel's own answer carries the
        // new one.
        assertEquals(item.txid, cancelled.txid);
        assertEquals(signedTx, await((Callback<GetWalletConnectSignedTxResult> c) ->
                wallets.getWalletConnectSignedTx(walletId, item.accessId, c)).signedTx);
        assertEquals(transaction(1), await((Callback<GetWalletConnectUnsignedDataResult> c) ->
                wallets.getWalletConnectUnsignedData(walletId, item.accessId, c)).unsignedData);
        // A second cancel of the same record is refused with 112.
        assertEquals(112, errorCode((Callback<CreateTransactionResult> c) ->
                wallets.cancelWalletConnectTransaction(walletId, item.accessId, item.txid, secret(PIN), c)));
        // A txid that does not match the record gets 404, as does an unknown accessId such as
        // "WC0".
        assertEquals(404, errorCode((Callback<CreateTransactionResult> c) ->
                wallets.cancelWalletConnectTransaction(walletId, item.accessId, "0x00", PIN, c)));
        assertEquals(404, errorCode((Callback<GetWalletConnectSignedTxResult> c) ->
                wallets.getWalletConnectSignedTx(walletId, "WC0", c)));
    }

    @Test
    public void callsWhileSignedOutAreRefused() throws Throwable {
        signTransaction(1);
        ApiHistoryItem item = history(0, 10, null).apiHistoryItems[0];
        auth.signOut();
        // The calls that read nothing from the server are included too. Every one of them must be
        // refused with -2 once signed out.
        List<Consumer<Callback<Object>>> calls = Arrays.asList(
                c -> wallets.walletConnectGetSupportedChain(cast(c)),
                c -> wallets.walletConnectSync(cast(c)),
                c -> wallets.getNonce(walletId, cast(c)),
                c -> wallets.walletConnectSignTypedData(ETH, TYPED, PIN, cast(c)),
                c -> wallets.walletConnectSignTransaction(ETH, transaction(2), PIN, cast(c)),
                c -> wallets.walletConnectSignMessage(ETH, "Hello", PIN, null, cast(c)),
                c -> wallets.walletConnectSendSignedTransaction(ETH, "0xf86b01", cast(c)),
                c -> wallets.getWalletConnectApiHistory(walletId, 0, 10, cast(c)),
                c -> wallets.getWalletConnectApiHistory(walletId, 0, 10, null, cast(c)),
                c -> wallets.getWalletConnectSignedTx(walletId, item.accessId, cast(c)),
                c -> wallets.getWalletConnectUnsignedData(walletId, item.accessId, cast(c)),
                c -> wallets.cancelWalletConnectTransaction(walletId, item.accessId, item.txid, PIN, cast(c)));
        for (Consumer<Callback<Object>> call : calls) {
            assertEquals(-2, errorCode(call));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Callback<T> cast(Callback<Object> callback) {
        // Casting through Callback<?> lets one Callback<Object> stand for each call's own result
        // type. The cast is unchecked, so a wrong type would show only when a result is used.
        return (Callback<T>) (Callback<?>) callback;
    }

    private static String transaction(int value) {
        // The value is written in decimal digits after "0x". It reads as the same number only for
        // 0-9, and the tests pass 1 to 7.
        return "{\"to\":\"0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed\",\"value\":\"0x" + value
                + "\",\"gasPrice\":\"0x3b9aca00\",\"gas\":\"0x5208\"}";
    }

    private String signTransaction(int value) throws Throwable {
        // Signs the transaction with the plain PIN, adding one eth_signTransaction record and
        // raising the nonce by one.
        return await((Callback<SignedRawTxResult> c) -> wallets.walletConnectSignTransaction(ETH, transaction(value), PIN, c)).signedTx;
    }

    private long nonce() throws Throwable {
        return await((Callback<GetNonceResult> c) -> wallets.getNonce(walletId, c)).nonce;
    }

    /**
     * options may be null for an unfiltered page, or it may hold one filter key built by options
     * below.
     */
    private GetApiHistoryResult history(int start, int rows, Map<String, Object> options) throws Throwable {
        return await((Callback<GetApiHistoryResult> c) -> wallets.getWalletConnectApiHistory(walletId, start, rows, options, c));
    }

    private static Map<String, Object> options(String name, Object value) {
        Map<String, Object> options = new HashMap<>();
        options.put(name, value);
        return options;
    }

    /** An action token and the SMS code the backend sent for it, as the user reads it. */
    private String[] sms() throws Throwable {
        // The action token comes from registering a phone number with the current time. lastSms,
        // read right after, is the code sent for that token.
        String actionToken = await((Callback<RegisterPhoneNumberResult> c) ->
                auth.registerPhoneNumber("912345678", "886", System.currentTimeMillis(), c)).actionToken;
        return new String[] {actionToken, backend.lastSms()};
    }

}
