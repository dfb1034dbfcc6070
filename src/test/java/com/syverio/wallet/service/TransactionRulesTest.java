/*
 * Checks the rules that the Wallets transaction calls keep. Each test signs up with a PIN and
 * creates wallets through the base class, then calls Wallets. Refused calls are read as numeric
 * error codes through errorCode, and successful ones through await or the send and history
 * helpers. One test holds the backend's monitor so a request stays unanswered, and another changes
 * the static TransactionRoutes.secureTokenClockShift, which it must restore in a finally block
 * because later tests share that field.
 */
package com.syverio.wallet.service;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.api.Error;
import com.syverio.wallet.service.wallet.EosResourceTransactionType;
import com.syverio.wallet.service.wallet.Transaction;
import com.syverio.wallet.service.wallet.Wallet;
import com.syverio.wallet.service.wallet.results.CallAbiFunctionResult;
import com.syverio.wallet.service.wallet.results.CreateTransactionResult;
import com.syverio.wallet.service.wallet.results.GetEosResourcesStateResult;
import com.syverio.wallet.service.wallet.results.GetTransactionFeeResult;
import com.syverio.wallet.service.wallet.results.GetTransactionInfoResult;
import com.syverio.wallet.service.wallet.results.ReplaceTransactionResult;
import com.syverio.wallet.service.wallet.results.RequestSecureTokenResult;
import com.syverio.wallet.standin.TransactionRoutes;

import org.junit.Test;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the transaction jobs rest on: PIN checks, the PIN lock, the RAM minimum, options, secure tokens, ABI data. */
public class TransactionRulesTest extends TransactionTestBase {

    @Test
    public void wrongOrMissingPinIsRefusedAndLeavesThePinTokenValid() throws Throwable {
        signUpWithPin();
        Wallet eth = wallet(60);
        // A wrong PIN is answered with 10002 both as plain text and through secret, and a null PIN
        // with -3. None of these refusals may spoil the stored pin token, which is why send below
        // still succeeds.
        assertEquals(10002, errorCode((Callback<CreateTransactionResult> c) ->
                wallets.createTransaction(60, "", TO, "1", "", "000000", c)));
        assertEquals(10002, errorCode((Callback<RequestSecureTokenResult> c) -> wallets.requestSecureToken(secret("246802"), c)));
        assertEquals(-3, errorCode((Callback<RequestSecureTokenResult> c) -> wallets.requestSecureToken((String) null, c)));
        CreateTransactionResult sent = send(60, "1", null);
        // A wrong PIN on increaseTransactionFee gets the same 10002. The call right after it, with
        // the right PIN, must succeed, which shows the refusal consumed nothing.
        assertEquals(10002, errorCode((Callback<ReplaceTransactionResult> c) ->
                wallets.increaseTransactionFee(eth.walletId, sent.txno, sent.txid, "111111", c)));
        await((Callback<ReplaceTransactionResult> c) -> wallets.increaseTransactionFee(eth.walletId, sent.txno, sent.txid, PIN, c));
    }

    @Test
    public void aSecondPinRequestInFlightIsRefusedAndEachAnswerFreesTheLock() throws Throwable {
        signUpWithPin();
        Wallet eth = wallet(60);
        // The stand-in answers one request at a time under its own monitor: holding it keeps the
        // first request in flight while the second is made.
        Answer<CreateTransactionResult> first = new Answer<>();
        // errorCode waits for an answer while this thread still holds the monitor, so the -4
        // cannot come from the backend. Wallets refuses the second PIN call itself, because the
        // first one is still in flight.
        synchronized (backend) {
            wallets.createTransaction(60, "", TO, "1", "", PIN, first);
            assertEquals(-4, errorCode((Callback<CreateTransactionResult> c) -> wallets.createTransaction(60, "", TO, "2", "", PIN, c)));
        }
        // waitFor is called only after the monitor is released, so the backend can answer the
        // first request here.
        CreateTransactionResult sent = first.waitFor().result;

        // The lock is not per method: a fee replacement in flight also blocks requestSecureToken,
        // and a token request blocks createTransaction.
        Answer<ReplaceTransactionResult> replace = new Answer<>();
        synchronized (backend) {
            wallets.increaseTransactionFee(eth.walletId, sent.txno, sent.txid, PIN, replace);
            assertEquals(-4, errorCode((Callback<RequestSecureTokenResult> c) -> wallets.requestSecureToken(PIN, c)));
        }
        assertTrue(replace.waitFor().result != null);

        Answer<RequestSecureTokenResult> token = new Answer<>();
        synchronized (backend) {
            wallets.requestSecureToken(PIN, token);
            assertEquals(-4, errorCode((Callback<CreateTransactionResult> c) -> wallets.createTransaction(60, "", TO, "3", "", PIN, c)));
        }
        assertTrue(token.waitFor().result != null);
        // the lock is free again, and the pin token is the one the last answer gave
        send(60, "4", null);
        // A wrong PIN placed between two sends checks that a refused request also frees the lock
        // and keeps the last token.
        assertEquals(10002, errorCode((Callback<RequestSecureTokenResult> c) -> wallets.requestSecureToken("999999", c)));
        send(60, "5", null);
    }

    @Test
    public void eosRamBuyAndSellNeedAtLeast1000Bytes() throws Throwable {
        signUpWithPin();
        // Converting to base 36 and replacing 0 and 6-9 with 'a' leaves only letters and the
        // digits 1-5, which fits EOS account names. Because the value stays below 36^4, the name
        // has at most seven characters. For example, 123456 becomes "2n9c", then "2nac", giving
        // "ram2nac".
        String account = "ram" + Long.toString(System.nanoTime() % 1000000, 36).replaceAll("[06-9]", "a");
        wallet(194, "account_name", account);
        GetEosResourcesStateResult before = await(c -> wallets.getEosResourceState(account, c));
        // Every value of EosResourceTransactionType, not only the RAM ones, is refused with 10301
        // when asked for 999 bytes.
        for (EosResourceTransactionType type : EosResourceTransactionType.values()) {
            Answer<CreateTransactionResult> small = new Answer<>();
            wallets.createTransaction(194, "", "bob", "0", "", PIN,
                    options("eos_transaction_type", type, "num_bytes", 999L), small);
            assertEquals(10301, ((Error) small.waitFor().error).getCode());
        }
        send(194, "0", options("eos_transaction_type", EosResourceTransactionType.BUY_RAM, "num_bytes", 1000L));
        GetEosResourcesStateResult after = await(c -> wallets.getEosResourceState(account, c));
        // 1000 bytes is accepted, and the RAM quota grows by exactly that amount.
        assertEquals(before.ramQuota + 1000, after.ramQuota);
    }

    @Test
    public void transactionOptionsReachTheBackendUnderTheirKeys() throws Throwable {
        signUpWithPin();
        Wallet eth = wallet(60);
        Wallet sol = wallet(501);
        GetTransactionFeeResult fee = await(c -> wallets.getTransactionFee(60, c));
        // The option values keep their Java types: an Integer nonce, a Long gas limit and a String
        // array tag.
        Map<String, Object> options = options("custom_nonce", 42, "custom_gas_limit", 42000L,
                "to_address_tag", new String[] {"Exchange"}, "kind", "gift");
        send(60, "1", options);
        send(60, "2", options("custom_nonce", "7"));
        send(501, "3", options("sol_token_id", "mint-1"));

        // History lists the newest first, so sent[1] is the first send, the one with the full
        // options.
        Transaction[] sent = history(60, eth.address).transactions;
        assertEquals(42, sent[1].nonce);
        // The recorded fee must be twice the medium fee amount. Both are compared as doubles
        // within 1e-18.
        assertEquals(2 * new BigDecimal(fee.medium.amount).doubleValue(), new BigDecimal(sent[1].transactionFee).doubleValue(), 1e-18);
        // explain.name comes from the first element of the to_address_tag array.
        assertEquals("Exchange", sent[1].explain.name);
        assertEquals("gift", sent[1].explain.kind);
        // a String nonce is no custom nonce: the next one is taken
        assertEquals(43, sent[0].nonce);
        assertEquals("mint-1", history(501, sol.address).transactions[0].tokenId);
    }

    @Test
    public void aSecureTokenSealedInAnotherTotpStepIsNotStored() throws Throwable {
        signUpWithPin();
        wallet(60);
        // Shifting the sealing clock by 60000 ms puts the token in a different TOTP step, so
        // requestSecureToken answers -1.
        TransactionRoutes.secureTokenClockShift = 60000;
        try {
            assertEquals(-1, errorCode((Callback<RequestSecureTokenResult> c) -> wallets.requestSecureToken(PIN, c)));
        } finally {
            // The field is static, so it is reset even when the assertion fails. Otherwise every
            // later token request would be sealed in the wrong step.
            TransactionRoutes.secureTokenClockShift = 0;
        }
        // The overload without a PIN relies on a stored secure token. It answers 105, which shows
        // the -1 above stored nothing.
        assertEquals(105, errorCode((Callback<CreateTransactionResult> c) -> wallets.createTransaction(60, "", TO, "1", "", c)));
        send(60, "1", null);
    }

    @Test
    public void abiDataOfTransferAndABadArgument() throws Throwable {
        signUpWithPin();
        wallet(60);
        String contract = "0xdac17f958d2ee523a2206206994597c13d831ec7";
        Object[] args = {TO, BigInteger.valueOf(1000)};
        // The signature here contains a space after the comma, while the read calls below do not.
        // The data checked next must not depend on that space.
        CallAbiFunctionResult call = await(c -> wallets.callAbiFunctionTransaction(60, contract, TO,
                "transfer(address, uint256)", args, "0", PIN, c));
        GetTransactionInfoResult info = await(c -> wallets.getTransactionInfo(60, call.txid, c));
        // The expected data is the selector followed by two 32-byte words. The first is the 40 hex
        // digits of TO, left-padded with zeros by "%64s" and replace. The second is 1000 as 64 hex
        // digits, 61 zeros followed by "3e8".
        assertEquals("0xa9059cbb" + String.format("%64s", TO.substring(2)).replace(' ', '0')
                + String.format("%064x", 1000), info.data);
        CallAbiFunctionResult read = await(c -> wallets.callAbiFunctionRead(60, contract, TO, "transfer(address,uint256)", args, c));
        assertEquals("transfer(" + TO + ",1000)", read.output);
        // The amount given as the String "1000" encodes the same as the BigInteger.
        CallAbiFunctionResult text = await(c -> wallets.callAbiFunctionRead(60, contract, TO, "transfer(address,uint256)", new Object[] {TO, "1000"}, c));
        assertEquals(read.output, text.output);

        // A bad address or a non-numeric amount fails inside the call with a Throwable that is not
        // an api Error. soleError also checks that no request went out that could answer a second
        // time.
        assertFalse(soleError((Callback<CallAbiFunctionResult> c) -> wallets.callAbiFunctionRead(60, contract, TO,
                "transfer(address,uint256)", new Object[] {"not-an-address", 1}, c)) instanceof Error);
        assertFalse(soleError((Callback<CallAbiFunctionResult> c) -> wallets.callAbiFunctionRead(60, contract, TO,
                "transfer(address,uint256)", new Object[] {TO, "abc"}, c)) instanceof Error);
    }
}
