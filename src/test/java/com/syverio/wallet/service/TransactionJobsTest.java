/*
 * Exercises the wallet transaction API through the TransactionTestBase helpers. Each test signs up
 * with a PIN, makes wallets, and issues the same call in every authorisation variant: a PIN
 * string, a PinSecret tapped on a pad, an SMS action token with its code, or a secure token
 * requested earlier. It checks that all variants agree, then verifies the effect by reading back
 * history or transaction info. Expected failures are checked by code through errorCode. Every SMS
 * pair is fetched before the call that consumes it.
 */
package com.syverio.wallet.service;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.api.Error;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.auth.results.GetActionTokenResult;
import com.syverio.wallet.service.auth.results.SignInResult;
import com.syverio.wallet.service.wallet.EosResourceTransactionType;
import com.syverio.wallet.service.wallet.Transaction;
import com.syverio.wallet.service.wallet.Wallet;
import com.syverio.wallet.service.wallet.results.AddTenderTransactionResult;
import com.syverio.wallet.service.wallet.results.CallAbiFunctionResult;
import com.syverio.wallet.service.wallet.results.ClearSecureTokenResult;
import com.syverio.wallet.service.wallet.results.CreateTransactionResult;
import com.syverio.wallet.service.wallet.results.EstimateTransactionResult;
import com.syverio.wallet.service.wallet.results.GetEosRamPriceResult;
import com.syverio.wallet.service.wallet.results.GetEosResourcesStateResult;
import com.syverio.wallet.service.wallet.results.GetHistoryResult;
import com.syverio.wallet.service.wallet.results.GetTenderTransactionsResult;
import com.syverio.wallet.service.wallet.results.GetTransactionFeeResult;
import com.syverio.wallet.service.wallet.results.GetTransactionInfoResult;
import com.syverio.wallet.service.wallet.results.GetTransactionsInfoResult;
import com.syverio.wallet.service.wallet.results.ReplaceTransactionResult;
import com.syverio.wallet.service.wallet.results.RequestSecureTokenResult;
import com.syverio.wallet.service.wallet.results.SendSignedTxResult;
import com.syverio.wallet.service.wallet.results.SetSolTokenAccountTransactionResult;
import com.syverio.wallet.service.wallet.results.SignMessageResult;
import com.syverio.wallet.service.wallet.results.SignedRawTxResult;
import com.syverio.wallet.service.wallet.results.ValidateEosAccountResult;

import org.junit.Test;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The transaction calls, through Wallets.getInstance() against the stand-in. */
public class TransactionJobsTest extends TransactionTestBase {

    @Test
    public void transferInEveryPinVariantShowsInHistory() throws Throwable {
        signUpWithPin();
        Wallet eth = wallet(60);
        List<CreateTransactionResult> sent = new ArrayList<>();
        // Eight transfers of 0.1 to 0.8, one per overload. The distinct amounts let the history
        // order be checked below.
        sent.add(await(c -> wallets.createTransaction(60, "", TO, "0.1", "rent", PIN, new HashMap<>(), c)));
        sent.add(await(c -> wallets.createTransaction(60, "", TO, "0.2", "", secret(PIN), new HashMap<>(), c)));
        sent.add(await(c -> wallets.createTransaction(60, "", TO, "0.3", "", PIN, c)));
        // Each sms() pair is passed on as the action token and its code, in that order.
        String[] code = sms();
        sent.add(await(c -> wallets.createTransactionSms(code[0], code[1], 60, "", TO, "0.4", "", PIN, new HashMap<>(), c)));
        String[] code2 = sms();
        sent.add(await(c -> wallets.createTransactionSms(code2[0], code2[1], 60, "", TO, "0.5", "", secret(PIN), null, c)));
        // The secure token lets the three overloads after it go through with no PIN at all.
        await((Callback<RequestSecureTokenResult> c) -> wallets.requestSecureToken(PIN, c));
        sent.add(await(c -> wallets.createTransaction(60, "", TO, "0.6", "", new HashMap<>(), c)));
        sent.add(await(c -> wallets.createTransaction(60, "", TO, "0.7", "", c)));
        String[] code3 = sms();
        sent.add(await(c -> wallets.createTransactionSms(code3[0], code3[1], 60, "", TO, "0.8", "", new HashMap<>(), c)));

        // All eight transfers appear as outgoing from the wallet's own address.
        GetHistoryResult history = history(60, eth.address);
        assertEquals(8, history.total);
        Set<String> txids = new HashSet<>();
        for (Transaction t : history.transactions) {
            txids.add(t.txid);
            assertEquals(eth.address, t.fromAddress);
            assertEquals(Transaction.Direction.OUT, t.direction);
        }
        for (CreateTransactionResult result : sent) {
            assertTrue(txids.contains(result.txid));
        }
        // The newest transfer comes first: index 0 is the last one, 0.8, and index 7 is the first
        // one, with the memo "rent".
        assertEquals("0.8", history.transactions[0].amount);
        assertEquals("rent", history.transactions[7].description);
    }

    @Test
    public void feesAndEstimates() throws Throwable {
        signUpWithPin();
        // The overload with a contract address prices a token transfer on the same coin type.
        GetTransactionFeeResult eth = await(c -> wallets.getTransactionFee(60, c));
        GetTransactionFeeResult usdt = await(c -> wallets.getTransactionFee(60, "0xdac17f958d2ee523a2206206994597c13d831ec7", c));
        // The fee tiers must rise strictly. number() parses the decimal strings so that they
        // compare as numbers and not as text.
        assertTrue(number(eth.low.amount) < number(eth.medium.amount) && number(eth.medium.amount) < number(eth.high.amount));
        // a token transfer takes three times the gas
        assertEquals(3 * number(eth.medium.amount), number(usdt.medium.amount), 1e-18);

        // For an amount of 2 the platform fee is 0.002, one thousandth of it. The blockchain fee
        // equals the medium tier fetched above.
        EstimateTransactionResult plain = await(c -> wallets.estimateTransaction(60, "", TO, "2", c));
        assertEquals("2", plain.transactionAmount);
        // tranasctionAmout carries the same value as transactionAmount.
        assertEquals(plain.transactionAmount, plain.tranasctionAmout);
        assertEquals("0.002", plain.platformFee);
        assertEquals(eth.medium.amount, plain.blockchainFee);
        // Coin type 194 takes a RAM byte count, here 2048, and optionally a memo.
        EstimateTransactionResult ram = await(c -> wallets.estimateTransaction(194, "", "bob", "1", 2048, c));
        EstimateTransactionResult memo = await(c -> wallets.estimateTransaction(194, "", "bob", "1", 2048, "hi", c));
        // 0.02 EOS for the transfer and 2 KiB of RAM at 0.0185 a KiB
        assertEquals("0.057", ram.blockchainFee);
        // The memo adds nothing: both estimates come to 0.02 + 2 × 0.0185 = 0.057.
        assertEquals(ram.blockchainFee, memo.blockchainFee);
    }

    @Test
    public void speedUpAndCancelInEveryPinVariant() throws Throwable {
        signUpWithPin();
        Wallet eth = wallet(60);
        // The first transfer; its txno and txid start the replacement chain.
        CreateTransactionResult first = send(60, "1", null);
        // An array so the lambda can read the latest pair while the loop overwrites it.
        String[] last = {first.txno, first.txid};
        // Variants 0 to 3 speed up and 4 to 7 cancel. v % 4 selects PIN, PinSecret, SMS with PIN,
        // or SMS with PinSecret; for example v = 6 cancels with SMS and a PIN string.
        for (int variant = 0; variant < 8; variant++) {
            // An effectively final copy, so that the lambda can capture the loop counter.
            int v = variant;
            // An SMS pair is fetched only when v % 4 is 2 or 3, the SMS overloads.
            String[] code = v % 4 >= 2 ? sms() : null;
            ReplaceTransactionResult r = await(c -> {
                boolean cancel = v >= 4;
                switch (v % 4) {
                    case 0:
                        if (cancel) wallets.cancelTransaction(eth.walletId, last[0], last[1], PIN, c);
                        else wallets.increaseTransactionFee(eth.walletId, last[0], last[1], PIN, c);
                        break;
                    case 1:
                        if (cancel) wallets.cancelTransaction(eth.walletId, last[0], last[1], secret(PIN), c);
                        else wallets.increaseTransactionFee(eth.walletId, last[0], last[1], secret(PIN), c);
                        break;
                    case 2:
                        if (cancel) wallets.cancelTransactionSms(code[0], code[1], eth.walletId, last[0], last[1], PIN, c);
                        else wallets.increaseTransactionFeeSms(code[0], code[1], eth.walletId, last[0], last[1], PIN, c);
                        break;
                    default:
                        if (cancel) wallets.cancelTransactionSms(code[0], code[1], eth.walletId, last[0], last[1], secret(PIN), c);
                        else wallets.increaseTransactionFeeSms(code[0], code[1], eth.walletId, last[0], last[1], secret(PIN), c);
                }
            });
            // Every replacement yields a new txid, which becomes the target of the next one.
            assertNotEquals(last[1], r.txid);
            last[0] = r.txno;
            last[1] = r.txid;
        }
        // The original is marked replaced and can no longer be replaced.
        GetTransactionInfoResult replaced = await(c -> wallets.getTransactionInfo(60, first.txid, c));
        assertTrue(replaced.replaced);
        assertFalse(replaced.replaceable);
        // The last step is a cancel (v = 7). It sends an amount of 0 back to the wallet's own
        // address and reuses the original nonce.
        GetTransactionInfoResult cancel = await(c -> wallets.getTransactionInfo(60, last[1], c));
        assertEquals(eth.address, cancel.to);
        assertEquals("0", cancel.amount);
        assertEquals(replaced.nonce, cancel.nonce);
        // each replacement doubles the fee: 2^8 times the first one's
        assertEquals(256 * number(replaced.fee), number(cancel.fee), 1e-18);
        // Replacing the original again, after it has been replaced, fails with code 112.
        assertEquals(112, errorCode((Callback<ReplaceTransactionResult> c) -> wallets.cancelTransaction(eth.walletId, first.txno, first.txid, PIN, c)));
    }

    @Test
    public void historyAndLookUp() throws Throwable {
        // alice owns wallet a. A second account then makes its own wallet and, while signed in,
        // sends 5 to a's address.
        String alice = signUpWithPin();
        Wallet a = wallet(60);
        signUpWithPin();
        wallet(60);
        CreateTransactionResult gift = await(c -> wallets.createTransaction(60, "", a.address, "5", "", PIN, c));
        await((Callback<SignInResult> c) -> auth.signIn(alice, PASSWORD, c));
        // Taken before alice's two sends and passed as start_time to the paged query.
        long before = System.currentTimeMillis();
        CreateTransactionResult out = send(60, "1", null);
        send(60, "2", null);

        // Three entries: the incoming gift and alice's two sends.
        GetHistoryResult all = history(60, a.address);
        assertEquals(3, all.total);
        // The IN filter leaves only the gift, typed as Deposit.
        GetHistoryResult in = await(c -> wallets.getHistory(60, "", a.address, 0, 10,
                options("direction", Transaction.Direction.IN), c));
        assertEquals(1, in.total);
        assertEquals(gift.txid, in.transactions[0].txid);
        assertEquals(Transaction.Type.Deposit, in.transactions[0].type);
        // With direction OUT, start_time and pending set, total counts both of alice's sends, and
        // index 0 holds the first one.
        GetHistoryResult paged = await(c -> wallets.getHistory(60, "", a.address, 0, 1, 2,
                options("direction", Transaction.Direction.OUT, "start_time", before, "pending", true), c));
        assertEquals(2, paged.total);
        assertEquals(out.txid, paged.transactions[0].txid);
        // Filtered by type Withdraw, the user-level history holds the two sends and not the gift.
        GetHistoryResult user = await(c -> wallets.getUserHistory(0, 10,
                options("type", new Transaction.Type[] {Transaction.Type.Withdraw}), c));
        assertEquals(2, user.total);
        assertEquals(Transaction.Type.Withdraw, user.transactions[1].type);

        GetTransactionInfoResult info = await(c -> wallets.getTransactionInfo(60, gift.txid, c));
        assertEquals("5", info.amount);
        assertEquals(a.address, info.to);
        // A real txid looked up together with an unknown one: only the real one comes back, and
        // the unknown one causes no error.
        GetTransactionsInfoResult infos = await(c -> wallets.getTransactionsInfo(60, new String[] {out.txid, "0xunknown"}, c));
        assertEquals(Arrays.asList(out.txid), new ArrayList<>(infos.transactionsInfo.keySet()));
        // A valid txid asked for under coin type 0 fails with code 404.
        assertEquals(404, errorCode((Callback<GetTransactionInfoResult> c) -> wallets.getTransactionInfo(0, out.txid, c)));
    }

    @Test
    public void secureTokenIsSpentByThePinLessTransfers() throws Throwable {
        signUpWithPin();
        wallet(60);
        // Requested with a PinSecret. expireTime lies in the future when compared with epoch
        // milliseconds.
        RequestSecureTokenResult token = await(c -> wallets.requestSecureToken(secret(PIN), c));
        assertTrue(token.expireTime > System.currentTimeMillis());
        send(60, "1", null);
        // The PIN-less overload that takes options succeeds while the token is held.
        await((Callback<CreateTransactionResult> c) -> wallets.createTransaction(60, "", TO, "1", "", options(), c));
        String[] code = sms();
        // Both SMS forms of requestSecureToken are covered, each with its own pair.
        await((Callback<RequestSecureTokenResult> c) -> wallets.requestSecureTokenSms(code[0], code[1], PIN, c));
        String[] code2 = sms();
        await((Callback<RequestSecureTokenResult> c) -> wallets.requestSecureTokenSms(code2[0], code2[1], secret(PIN), c));
        await((Callback<CreateTransactionResult> c) -> wallets.createTransaction(60, "", TO, "1", "", c));

        await((Callback<ClearSecureTokenResult> c) -> wallets.clearSecureToken(c));
        // Once clearSecureToken has run, a PIN-less transfer is refused with code 105.
        assertEquals(105, errorCode((Callback<CreateTransactionResult> c) -> wallets.createTransaction(60, "", TO, "1", "", c)));
    }

    @Test
    public void contractCalls() throws Throwable {
        signUpWithPin();
        Wallet eth = wallet(60);
        String contract = "0xdac17f958d2ee523a2206206994597c13d831ec7";
        // A read call needs no PIN. Its output echoes the method name with the argument filled in.
        CallAbiFunctionResult read = await(c -> wallets.callAbiFunctionRead(60, contract, TO, "balanceOf(address)",
                new Object[] {eth.address}, c));
        assertEquals("balanceOf(" + eth.address + ")", read.output);

        // The amount is passed as a BigInteger and shows in the output as plain 7.
        Object[] args = {TO, BigInteger.valueOf(7)};
        String method = "approve(address,uint256)";
        // Both pairs are fetched before the list is built, since each SMS overload needs its own.
        String[] code = sms();
        String[] code2 = sms();
        List<CallAbiFunctionResult> calls = Arrays.asList(
                await(c -> wallets.callAbiFunctionTransaction(60, contract, TO, method, args, "0", PIN, c)),
                await(c -> wallets.callAbiFunctionTransaction(60, contract, TO, method, args, "0", secret(PIN), c)),
                await(c -> wallets.callAbiFunctionTransactionSms(code[0], code[1], 60, contract, TO, method, args, "0", PIN, c)),
                await(c -> wallets.callAbiFunctionTransactionSms(code2[0], code2[1], 60, contract, TO, method, args, "0", secret(PIN), c)));
        for (CallAbiFunctionResult call : calls) {
            assertEquals("approve(" + TO + ",7)", call.output);
        }
        // The stored transaction keeps the method signature and holds the arguments as strings.
        GetTransactionInfoResult info = await(c -> wallets.getTransactionInfo(60, calls.get(0).txid, c));
        assertEquals("approve(address,uint256)", info.abiMethod);
        assertEquals(Arrays.asList(TO, "7"), Arrays.asList(info.abiArguments));

        // The encoded data of that call is replayed through the option overloads, which take data
        // in place of a method and arguments.
        String data = info.data;
        String[] code3 = sms();
        String[] code4 = sms();
        List<CallAbiFunctionResult> byOptions = Arrays.asList(
                await(c -> wallets.callAbiFunction(60, contract, options("data", data), PIN, c)),
                await(c -> wallets.callAbiFunction(60, contract, options("data", data), secret(PIN), c)),
                await(c -> wallets.callAbiFunctionSms(code3[0], code3[1], 60, contract, options("data", data), PIN, c)),
                await(c -> wallets.callAbiFunctionSms(code4[0], code4[1], 60, contract, options("data", data), secret(PIN), c)));
        for (CallAbiFunctionResult call : byOptions) {
            // Each replay keeps the same data and contract address.
            GetTransactionInfoResult kept = await(c -> wallets.getTransactionInfo(60, call.txid, c));
            assertEquals(data, kept.data);
            assertEquals(contract, kept.contractAddress);
        }
    }

    @Test
    public void eosResourcesAndRam() throws Throwable {
        signUpWithPin();
        // nanoTime % 100000 + 100000 always has six digits; for example 42 becomes 100042, giving
        // "alice100042".
        String name = "alice" + (System.nanoTime() % 100000 + 100000);
        // Only the digits 0, 6, 7, 8 and 9 become letters a to e, so "alice100042" turns into
        // "alice1aaa42".
        name = name.replace('0', 'a').replace('6', 'b').replace('7', 'c').replace('8', 'd').replace('9', 'e');
        // A final copy, because name is reassigned and so cannot be captured by the lambdas.
        String account = name;
        wallet(194, "account_name", account);
        GetEosResourcesStateResult before = await(c -> wallets.getEosResourceState(account, c));
        GetEosRamPriceResult price = await(c -> wallets.getEosRamPrice(c));
        assertEquals("0.0185", price.ramPrice);
        ValidateEosAccountResult valid = await(c -> wallets.validateEosAccount(account, c));
        assertTrue(valid.valid && valid.exist);
        // "nobody.here" is valid but does not exist, while "Bad_Name" is not valid at all.
        ValidateEosAccountResult unknown = await(c -> wallets.validateEosAccount("nobody.here", c));
        assertTrue(unknown.valid && !unknown.exist);
        ValidateEosAccountResult bad = await(c -> wallets.validateEosAccount("Bad_Name", c));
        assertFalse(bad.valid);

        // Buying 4096 bytes and then selling 1024 leaves the RAM quota 3072 bytes above where it
        // began. The CPU maximum does not move.
        send(194, "0", options("eos_transaction_type", EosResourceTransactionType.BUY_RAM, "num_bytes", 4096L));
        send(194, "0", options("eos_transaction_type", EosResourceTransactionType.SELL_RAM, "num_bytes", 1024L));
        GetEosResourcesStateResult after = await(c -> wallets.getEosResourceState(account, c));
        assertEquals(before.ramQuota + 3072, after.ramQuota);
        assertEquals(before.cpuMax, after.cpuMax);
    }

    @Test
    public void rawSigningAndSendingTheSignedTransaction() throws Throwable {
        signUpWithPin();
        Wallet eth = wallet(60);
        String raw = "0xf86c0a8502540be400825208";
        // Four pairs for the four SMS overloads, all fetched before the list is built.
        String[] sms1 = sms();
        String[] sms2 = sms();
        String[] sms3 = sms();
        String[] sms4 = sms();
        // signRawTx and commonSignRawTx, each with PIN, PinSecret and their SMS forms, must all
        // give identical output.
        List<SignedRawTxResult> signed = Arrays.asList(
                await(c -> wallets.signRawTx(eth.walletId, raw, PIN, c)),
                await(c -> wallets.signRawTx(eth.walletId, raw, secret(PIN), c)),
                await(c -> wallets.commonSignRawTx(eth.walletId, raw, PIN, c)),
                await(c -> wallets.commonSignRawTx(eth.walletId, raw, secret(PIN), c)),
                await(c -> wallets.signRawTxSms(sms1[0], sms1[1], eth.walletId, raw, PIN, c)),
                await(c -> wallets.signRawTxSms(sms2[0], sms2[1], eth.walletId, raw, secret(PIN), c)),
                await(c -> wallets.commonSignRawTxSms(sms3[0], sms3[1], eth.walletId, raw, PIN, c)),
                await(c -> wallets.commonSignRawTxSms(sms4[0], sms4[1], eth.walletId, raw, secret(PIN), c)));
        for (SignedRawTxResult result : signed) {
            assertEquals(signed.get(0).signedTx, result.signedTx);
        }
        // The signed transaction is the raw input with the signature appended. signatures maps the
        // wallet address to that suffix with 0x in front.
        assertTrue(signed.get(0).signedTx.startsWith(raw));
        assertEquals("0x" + signed.get(0).signedTx.substring(raw.length()), signed.get(0).signatures.get(eth.address));

        // Broadcasting leaves the transaction pending and puts it first in the history.
        SendSignedTxResult sent = await(c -> wallets.sendSignedTx(eth.walletId, signed.get(0).signedTx, c));
        assertEquals("pending", sent.state);
        assertEquals(sent.txid, history(60, eth.address).transactions[0].txid);
        // Inserting "00" between the raw part and the signature changes the payload, and sending
        // it fails with code 112.
        String forged = raw + "00" + signed.get(0).signedTx.substring(raw.length());
        assertEquals(112, errorCode((Callback<SendSignedTxResult> c) -> wallets.sendSignedTx(eth.walletId, forged, c)));
    }

    @Test
    public void solanaTokenAccountInEveryPinVariant() throws Throwable {
        signUpWithPin();
        Wallet sol = wallet(501);
        Wallet eth = wallet(60);
        String[] sms1 = sms();
        String[] sms2 = sms();
        // All four variants give the same txid, and the history holds a single entry, so the
        // repeats add no transactions.
        List<SetSolTokenAccountTransactionResult> results = Arrays.asList(
                await(c -> wallets.setSolTokenAccountTransaction(sol.walletId, PIN, c)),
                await(c -> wallets.setSolTokenAccountTransaction(sol.walletId, secret(PIN), c)),
                await(c -> wallets.setSolTokenAccountTransactionSms(sms1[0], sms1[1], sol.walletId, PIN, c)),
                await(c -> wallets.setSolTokenAccountTransactionSms(sms2[0], sms2[1], sol.walletId, secret(PIN), c)));
        for (SetSolTokenAccountTransactionResult result : results) {
            assertEquals(results.get(0).txid, result.txid);
        }
        assertEquals(1, history(501, sol.address).total);
        // a secret is read once: a second use is refused, and nothing is sent
        PinSecret used = secret(PIN);
        // The first use of the secret goes through.
        await((Callback<SetSolTokenAccountTransactionResult> c) -> wallets.setSolTokenAccountTransaction(sol.walletId, used, c));
        String[] sms3 = sms();
        // The reuse is refused with code -5. The Throwable from soleError is cast to Error to read
        // that code.
        assertEquals(-5, ((Error) soleError((Callback<SetSolTokenAccountTransactionResult> c) ->
                wallets.setSolTokenAccountTransactionSms(sms3[0], sms3[1], sol.walletId, used, c))).getCode());
        // Passing the coin type 60 wallet instead of the 501 one fails with code 112.
        assertEquals(112, errorCode((Callback<SetSolTokenAccountTransactionResult> c) -> wallets.setSolTokenAccountTransaction(eth.walletId, PIN, c)));
    }

    @Test
    public void signMessageInEveryPinVariant() throws Throwable {
        signUpWithPin();
        wallet(60);
        String[] sms1 = sms();
        String[] sms2 = sms();
        // All four variants sign "hello" with a null options map and must give the same signature.
        List<SignMessageResult> signed = Arrays.asList(
                await(c -> wallets.signMessage(60, "hello", PIN, null, c)),
                await(c -> wallets.signMessage(60, "hello", secret(PIN), null, c)),
                await(c -> wallets.signMessageSms(sms1[0], sms1[1], 60, "hello", PIN, null, c)),
                await(c -> wallets.signMessageSms(sms2[0], sms2[1], 60, "hello", secret(PIN), null, c)));
        for (SignMessageResult result : signed) {
            assertEquals(signed.get(0).signedMessage, result.signedMessage);
        }
        // A different message, or the eip155 option, must change the signature.
        SignMessageResult other = await(c -> wallets.signMessage(60, "hello!", PIN, null, c));
        SignMessageResult eip155 = await(c -> wallets.signMessage(60, "hello", PIN, options("eip155", true), c));
        assertNotEquals(signed.get(0).signedMessage, other.signedMessage);
        assertNotEquals(signed.get(0).signedMessage, eip155.signedMessage);
    }

    @Test
    public void actionTokensAndSmsCodes() throws Throwable {
        signUpWithPin();
        wallet(60);
        GetActionTokenResult plain = await(c -> wallets.getActionToken(c));
        // A plain action token is 32 characters long.
        assertEquals(32, plain.actionToken.length());

        GetActionTokenResult login = await(c -> wallets.getLoginSmsCode(60, c));
        // Read straight away, before the next SMS request sends another code.
        String loginCode = backend.lastSms();
        GetActionTokenResult transfer = await(c -> wallets.getSmsCode(1, 60, c));
        // Pairing the transfer token with the login code fails with code 103.
        assertEquals(103, errorCode((Callback<CreateTransactionResult> c) -> wallets.createTransactionSms(transfer.actionToken, loginCode, 60, "", TO, "1", "", PIN, null, c)));
        GetActionTokenResult again = await(c -> wallets.getTransactionSmsCode(60, c));
        // A new transaction token with its own code goes through.
        await((Callback<CreateTransactionResult> c) -> wallets.createTransactionSms(again.actionToken, backend.lastSms(), 60, "", TO, "1", "", PIN, null, c));
        // The login token with its own code still works after the failed mismatch above.
        await((Callback<CreateTransactionResult> c) -> wallets.createTransactionSms(login.actionToken, loginCode, 60, "", TO, "1", "", PIN, null, c));
        // Kind 7 is refused with code 112, while kind 1 was accepted above.
        assertEquals(112, errorCode((Callback<GetActionTokenResult> c) -> wallets.getSmsCode(7, 60, c)));

        // The token is tied to the message "pay 5", so signing "pay 500" with it fails with code
        // 112.
        GetActionTokenResult forMessage = await(c -> wallets.getSignMessageActionToken("pay 5", c));
        assertEquals(112, errorCode((Callback<SignMessageResult> c) -> wallets.signMessage(60, "pay 500", PIN,
                options("confirmed_action_token", forMessage.actionToken), c)));
        // A new token is requested before the matching message is signed.
        GetActionTokenResult again2 = await(c -> wallets.getSignMessageActionToken("pay 5", c));
        await((Callback<SignMessageResult> c) -> wallets.signMessage(60, "pay 5", PIN, options("confirmed_action_token", again2.actionToken), c));
    }

    @Test
    public void tenderTransactions() throws Throwable {
        signUpWithPin();
        Wallet eth = wallet(60);
        Wallet other = wallet(60);
        long start = System.currentTimeMillis();
        // The tender's JSON. Its fields come back parsed in the query items, and the whole string
        // is kept in rawJson.
        String raw = "{\"inCurrency\":\"ETH\",\"inQuantity\":\"1\",\"outCurrency\":\"USDT\",\"outQuantity\":\"3000\",\"outMethod\":\"bank\"}";
        AddTenderTransactionResult added = await(c -> wallets.addTenderTransaction("tender-1", eth.walletId, raw, c));
        await((Callback<AddTenderTransactionResult> c) -> wallets.addTenderTransaction("tender-2", other.walletId, raw, c));
        // The uuid from getTenderTransactionUuid differs from the one the added tender got.
        AddTenderTransactionResult uuid = await(c -> wallets.getTenderTransactionUuid(eth.walletId, c));
        assertNotEquals(added.uuid, uuid.uuid);

        // Filtering by the eth wallet id, the start time and the out method finds only tender-1.
        GetTenderTransactionsResult mine = await(c -> wallets.getTenderTransactions("", 0, 10,
                options("wallet_ids", new Long[] {eth.walletId}, "start_time", start, "out_method", "bank"), c));
        assertEquals(1, mine.total);
        assertEquals(added.uuid, mine.items[0].transactionId);
        assertEquals("ETH", mine.items[0].inCurrecny);
        assertEquals("3000", mine.items[0].outQuantity);
        assertEquals(raw, mine.items[0].rawJson);
        // Filtering by tender name finds the tender on the other wallet.
        GetTenderTransactionsResult byName = await(c -> wallets.getTenderTransactions("", 0, 10,
                options("tender_name", "tender-2"), c));
        assertEquals(1, byName.total);
        // With null options and the arguments 1 and 10, total counts both tenders while only one
        // item comes back.
        GetTenderTransactionsResult all = await(c -> wallets.getTenderTransactions("", 1, 10, null, c));
        assertEquals(2, all.total);
        assertEquals(1, all.items.length);
    }

    /**
     * Parses an API decimal string through BigDecimal so that it can be compared as a double. A
     * non-numeric string throws NumberFormatException.
     */
    private static double number(String amount) {
        return new BigDecimal(amount).doubleValue();
    }
}
