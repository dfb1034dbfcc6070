/*
 * Part of the wallet backend stand-in (see Backend): the WalletConnect paths of the SDK's
 * WalletApi. A request signs with the account's wallet of the path's currency (a chain of the
 * data file's "chains") and leaves a record in Account.records. A record's accessId is the txno
 * that the look-up and cancel paths take; only transactions have a txid and a nonce.
 */
package com.syverio.wallet.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syverio.wallet.service.util.CryptoUtil;
import com.syverio.wallet.service.wallet.ApiHistoryItem.Status;

import java.util.ArrayList;
import java.util.List;

final class WalletConnectRoutes {

    private WalletConnectRoutes() {
    }

    static void register(Backend b) {
        b.get("v1/walletconnect/chains", r -> {
            return Backend.answer("chains", b.data.getAsJsonObject("chains"));
        });
        b.get("v1/walletconnect/wallets", r -> {
            JsonArray ids = new JsonArray();
            for (JsonObject wallet : r.user.wallets) {
                if (Backend.str(wallet, "tokenAddress").isEmpty() && supported(b, wallet.get("currency").getAsLong())) {
                    ids.add(wallet.get("walletId"));
                }
            }
            return Backend.answer("walletIds", ids);
        });
        b.get("v1/walletconnect/wallets/{walletId}/nonce", r -> {
            return Backend.answer("nonce", nonce(r.user, Backend.wallet(r.user, r.pathLong("walletId"))));
        });

        b.post("v1/walletconnect/{currency}/sign-typed-data", r -> {
            JsonObject wallet = signer(b, r);
            b.checkPin(r.user, r.obj("pin"));
            return Backend.answer("signedTx", signAndKeep(b, r.user, wallet, "eth_signTypedData", r.str("typedData"), false));
        });
        b.post("v1/walletconnect/{currency}/sign-transaction", r -> {
            JsonObject wallet = signer(b, r);
            b.checkPin(r.user, r.obj("pin"));
            return Backend.answer("signedTx", signAndKeep(b, r.user, wallet, "eth_signTransaction", r.str("transaction"), true));
        });
        b.post("v1/walletconnect/{currency}/sign-message", r -> {
            JsonObject wallet = signer(b, r);
            b.checkPin(r.user, r.obj("pin"));
            return Backend.answer("signedMessage", signAndKeep(b, r.user, wallet, "personal_sign", r.str("message"), false));
        });
        // A signed transaction sent on: the record that signed it, or a new one that keeps it.
        b.post("v1/walletconnect/{currency}/signed-tx", r -> {
            JsonObject wallet = signer(b, r);
            String signedTx = r.str("signedTx");
            if (signedTx.isEmpty()) {
                throw Backend.invalid("signedTx is required");
            }
            JsonObject sent = null;
            for (JsonObject record : records(r.user, wallet)) {
                if (Backend.str(record, "signedTx").equals(signedTx) && !Backend.str(record, "txid").isEmpty()) {
                    sent = record;
                }
            }
            if (sent == null) {
                sent = keep(b, r.user, wallet, "eth_sendRawTransaction", signedTx, signedTx, true);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("state", Status.values()[sent.get("status").getAsInt()].name());
            answer.addProperty("txid", Backend.str(sent, "txid"));
            return answer;
        });

        b.post("v1/walletconnect/wallets/{walletId}/history", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject record : records(r.user, Backend.wallet(r.user, r.pathLong("walletId")))) {
                long time = record.get("createTime").getAsLong();
                if ((r.str("apiName").isEmpty() || r.str("apiName").equals(Backend.str(record, "apiName")))
                        && (!r.body.has("startTime") || time >= r.num("startTime"))
                        && (!r.body.has("endTime") || time <= r.num("endTime"))) {
                    found.add(record);
                }
            }
            JsonArray items = new JsonArray();
            for (int i = (int) r.num("start"); i >= 0 && i < Math.min(found.size(), r.num("start") + r.num("rows")); i++) {
                items.add(found.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("total", found.size());
            answer.add("items", items);
            return answer;
        });
        b.post("v1/walletconnect/wallets/{walletId}/signed-tx", r -> {
            return Backend.answer("signedTx", Backend.str(record(r), "signedTx"));
        });
        b.post("v1/walletconnect/wallets/{walletId}/unsigned-data", r -> {
            return Backend.answer("unsignedData", Backend.str(record(r), "message"));
        });
        // Cancelling a pending transaction: a transaction of the same nonce sent back to the wallet.
        b.post("v1/walletconnect/wallets/{walletId}/cancel", r -> {
            JsonObject record = record(r);
            if (!Backend.str(record, "txid").equals(r.str("txid"))) {
                throw Backend.notFound("Transaction " + r.str("txid"));
            }
            b.checkPin(r.user, r.obj("pin"));
            if (record.get("status").getAsInt() != Status.PENDING.ordinal()) {
                throw Backend.invalid("Transaction " + r.str("txno") + " is not pending");
            }
            record.addProperty("status", Status.CANCELLED.ordinal());
            JsonObject wallet = Backend.wallet(r.user, r.pathLong("walletId"));
            String signedTx = b.sign(wallet, "cancel:" + record.get("nonce").getAsLong() + ":" + Backend.str(record, "txid"));
            JsonObject answer = new JsonObject();
            answer.addProperty("pinToken", b.rotatePinToken(r.user));
            answer.addProperty("txno", r.str("txno"));
            answer.addProperty("txid", txid(signedTx));
            answer.addProperty("signedTx", signedTx);
            return answer;
        });
    }

    private static boolean supported(Backend b, long currency) {
        return b.data.getAsJsonObject("chains").has(String.valueOf(currency));
    }

    /** The account's wallet (not a token's) of the path's currency, which must be a supported chain. */
    private static JsonObject signer(Backend b, Backend.Req r) {
        long currency = r.pathLong("currency");
        if (!supported(b, currency)) {
            throw Backend.invalid("Chain " + currency + " is not supported");
        }
        for (JsonObject wallet : r.user.wallets) {
            if (wallet.get("currency").getAsLong() == currency && Backend.str(wallet, "tokenAddress").isEmpty()) {
                return wallet;
            }
        }
        throw Backend.notFound("Wallet of currency " + currency);
    }

    private static List<JsonObject> records(Backend.Account account, JsonObject wallet) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : account.records) {
            if (record.get("walletId").equals(wallet.get("walletId"))) {
                list.add(record);
            }
        }
        return list;
    }

    /** The record of the path's wallet whose accessId is the body's txno, or 404. */
    private static JsonObject record(Backend.Req r) {
        for (JsonObject record : records(r.user, Backend.wallet(r.user, r.pathLong("walletId")))) {
            if (Backend.str(record, "accessId").equals(r.str("txno"))) {
                return record;
            }
        }
        throw Backend.notFound("Record " + r.str("txno"));
    }

    /** The number of transactions the wallet has signed or sent. */
    private static long nonce(Backend.Account account, JsonObject wallet) {
        long count = 0;
        for (JsonObject record : records(account, wallet)) {
            count += Backend.str(record, "txid").isEmpty() ? 0 : 1;
        }
        return count;
    }

    private static String txid(String signedTx) {
        return "0x" + Backend.hex(CryptoUtil.sha256(signedTx));
    }

    /** Signs the data with the wallet, keeps the record and returns the signature. */
    private static String signAndKeep(Backend b, Backend.Account account, JsonObject wallet, String apiName,
                                      String data, boolean transaction) throws Exception {
        String signature = b.sign(wallet, data);
        keep(b, account, wallet, apiName, data, signature, transaction);
        return signature;
    }

    private static JsonObject keep(Backend b, Backend.Account account, JsonObject wallet, String apiName,
                                   String data, String signedTx, boolean transaction) {
        JsonObject tx = null;
        try {
            tx = transaction ? b.gson.fromJson(data, JsonObject.class) : null;
        } catch (RuntimeException notJson) {
            // a raw transaction: no gas figures to show
        }
        JsonObject record = new JsonObject();
        record.add("walletId", wallet.get("walletId"));
        record.addProperty("apiName", apiName);
        record.addProperty("createTime", System.currentTimeMillis());
        record.addProperty("walletName", Backend.str(wallet, "name"));
        record.addProperty("userId", account.id);
        record.addProperty("userName", account.realName);
        record.addProperty("userEmail", account.name);
        record.addProperty("txid", transaction ? txid(signedTx) : "");
        record.addProperty("message", data);
        record.addProperty("accessId", "WC" + b.nextId());
        record.addProperty("status", (transaction ? Status.PENDING : Status.DONE).ordinal());
        record.addProperty("nonce", transaction ? nonce(account, wallet) : 0);
        record.addProperty("gasPrice", Backend.str(tx, "gasPrice"));
        record.addProperty("gasLimit", Backend.str(tx, tx != null && tx.has("gas") ? "gas" : "gasLimit"));
        record.addProperty("tokenAddress", Backend.str(wallet, "tokenAddress"));
        record.addProperty("signedTx", signedTx);
        account.records.add(record);
        return record;
    }
}
