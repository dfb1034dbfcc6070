/*
 * Part of the wallet backend stand-in (see Backend): the transaction, secure-token, contract,
 * EOS, raw-signing, SMS-code and tender paths of the SDK's WalletApi. Transactions are kept in
 * Account.transactions as the SDK sent them; history and look-ups read them back.
 */
package com.syverio.wallet.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syverio.wallet.service.util.CryptoUtil;

import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Type;
import org.web3j.crypto.Hash;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TransactionRoutes {

    /**
     * Milliseconds by which the stand-in's clock seals a secure token off the expireTime it
     * answers (0: the same TOTP step, as the SDK expects); a test sets it to give a token the
     * SDK cannot open.
     */
    public static volatile long secureTokenClockShift;

    private static final long SECURE_TOKEN_LIFETIME = 10 * 60 * 1000;
    private static final BigDecimal PLATFORM_RATE = new BigDecimal("0.001");
    private static final int BUY_RAM = 1;
    private static final int SELL_RAM = 2;

    private TransactionRoutes() {
    }

    static void register(Backend b) {
        // The message an action token of POST v1/action-token was issued for.
        Map<String, String> tokenMessages = new HashMap<>();

        b.post("v1/currencies/{currency}/transactions", r -> {
            b.checkPin(r.user, r.obj("pin"));
            JsonObject wallet = Backend.walletOf(r.user, r.pathLong("currency"));
            JsonObject options = r.obj("transactionOptions");
            long gasLimit = options != null && options.has("customGasLimit") ? options.get("customGasLimit").getAsLong() : 0;
            BigDecimal amount = amount(r.str("amount"));
            if (r.str("toAddress").isEmpty()) {
                throw Backend.invalid("No address to send to");
            }
            String fee = fee(b, r.pathLong("currency"), r.str("tokenAddress"), 2, gasLimit);
            String platformFee = platformFee(b, r.pathLong("currency"), r.str("tokenAddress"), amount);
            JsonObject tx = keep(b, r.user, wallet, r.query("kind"), r.str("toAddress"), r.str("amount"));
            tx.addProperty("tokenAddress", r.str("tokenAddress"));
            tx.addProperty("selfVerify", Boolean.parseBoolean(r.query("self_verify")));
            tx.addProperty("description", r.str("description"));
            tx.addProperty("memo", r.str("memo"));
            tx.addProperty("transactionFee", fee);
            tx.addProperty("platformFee", platformFee);
            for (String name : new String[] {"extras", "transactionOptions", "eosTransactionType", "numBytes",
                    "toAddressTags", "solTokenId"}) {
                if (r.body.has(name)) {
                    tx.add(name, r.body.get(name));
                }
            }
            if (options != null && options.has("customNonceEnabled") && options.get("customNonceEnabled").getAsBoolean()) {
                tx.addProperty("nonce", options.get("customNonce").getAsLong());
            }
            tx.addProperty("tokenId", options != null && options.has("tokenId")
                    ? options.get("tokenId").getAsString() : r.str("solTokenId"));
            JsonObject answer = answer(tx);
            answer.addProperty("realFee", fee);
            answer.addProperty("pinToken", b.rotatePinToken(r.user));
            return answer;
        });

        // A fee increase (no replaceTxno) resends the transaction with a doubled fee; a cancel
        // sends nothing to the sender itself with the same nonce.
        b.post("v1/wallets/{walletId}/transactions/{txno}/replace", r -> {
            b.checkPin(r.user, r.obj("pin"));
            JsonObject old = null;
            for (JsonObject tx : r.user.transactions) {
                if (Backend.str(tx, "txno").equals(r.path("txno")) && tx.get("walletId").getAsLong() == r.pathLong("walletId")) {
                    old = tx;
                }
            }
            if (old == null) {
                throw Backend.notFound("Transaction " + r.path("txno"));
            }
            if (!r.str("txid").isEmpty() && !r.str("txid").equals(Backend.str(old, "txid"))) {
                throw Backend.invalid("The txid is not the transaction's");
            }
            if (!old.get("pending").getAsBoolean() || old.get("replaced").getAsBoolean()) {
                throw Backend.invalid("The transaction is not replaceable");
            }
            boolean cancel = r.body.has("replaceTxno");
            JsonObject wallet = Backend.wallet(r.user, r.pathLong("walletId"));
            JsonObject tx = keep(b, r.user, wallet, cancel ? "cancel" : Backend.str(old, "kind"),
                    cancel ? Backend.str(wallet, "address") : Backend.str(old, "toAddress"),
                    cancel ? "0" : Backend.str(old, "amount"));
            tx.addProperty("tokenAddress", cancel ? "" : Backend.str(old, "tokenAddress"));
            tx.addProperty("nonce", old.get("nonce").getAsLong());
            tx.addProperty("transactionFee", new BigDecimal(Backend.str(old, "transactionFee")).multiply(BigDecimal.valueOf(2))
                    .stripTrailingZeros().toPlainString());
            old.addProperty("pending", false);
            old.addProperty("replaced", true);
            old.addProperty("replaceTxid", Backend.str(tx, "txid"));
            JsonObject answer = answer(tx);
            answer.addProperty("pinToken", b.rotatePinToken(r.user));
            return answer;
        });

        b.get("v1/currencies/{currency}/fee", r -> {
            long currency = r.pathLong("currency");
            String token = r.query("contract_address") == null ? "" : r.query("contract_address");
            JsonObject answer = new JsonObject();
            String[] levels = {"low", "medium", "high"};
            String[] descriptions = {"slow", "average", "fast"};
            for (int level = 1; level <= 3; level++) {
                answer.addProperty(levels[level - 1] + "Amount", fee(b, currency, token, level, 0));
                answer.addProperty(levels[level - 1] + "Description", descriptions[level - 1]);
            }
            answer.addProperty("withdrawMin", withdrawMin(b, currency, token));
            return answer;
        });

        b.post("v1/transactions/estimate", r -> {
            BigDecimal amount = amount(r.str("amount"));
            BigDecimal fee = new BigDecimal(fee(b, r.num("currency"), r.str("tokenAddress"), 2, 0));
            if (r.num("numBytes") > 0) {
                fee = fee.add(ramCost(b, r.num("numBytes")));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("transactionAmount", amount.toPlainString());
            answer.addProperty("blockchainFee", fee.stripTrailingZeros().toPlainString());
            answer.addProperty("platformFee", platformFee(b, r.num("currency"), r.str("tokenAddress"), amount));
            answer.addProperty("withdrawMin", withdrawMin(b, r.num("currency"), r.str("tokenAddress")));
            return answer;
        });

        b.get("v1/currencies/{currency}/history", r -> history(b, r));

        b.post("v1/transactions/info", r -> info(find(b, r.user, r.num("currency"), r.str("txid"))));
        b.post("v1/transactions/infos", r -> {
            JsonObject infos = new JsonObject();
            for (JsonElement txid : r.body.getAsJsonArray("txids")) {
                try {
                    infos.add(txid.getAsString(), info(find(b, r.user, r.num("currency"), txid.getAsString())));
                } catch (Backend.Fault unknown) {
                    // a txid the backend does not know is left out
                }
            }
            return Backend.answer("infos", infos);
        });

        b.post("v1/secure-token", r -> {
            b.checkPin(r.user, r.obj("pin"));
            long expireTime = System.currentTimeMillis() + SECURE_TOKEN_LIFETIME;
            JsonObject answer = new JsonObject();
            answer.addProperty("secureToken", b.issueSecureToken(r.user, expireTime + secureTokenClockShift));
            answer.addProperty("expireTime", expireTime);
            answer.addProperty("unlockToken", Backend.random(32));
            answer.addProperty("pinToken", b.rotatePinToken(r.user));
            return answer;
        });
        b.delete("v1/secure-token", r -> {
            r.user.secureTokens.clear();
            return null;
        });

        // Contract calls: the call data AbiUtil made is decoded by the method's signature.
        b.post("v1/currencies/{currency}/abi/read", r -> {
            JsonObject args = abiArgs(r);
            // A read only echoes the method name with its decoded arguments, and no contract runs.
            // On a chain, a read call returns whatever the contract's code computes.
            return Backend.answer("output", call(Backend.str(args, "method"),
                    decode(Backend.str(args, "method"), Backend.str(args, "data"))));
        });
        b.post("v1/currencies/{currency}/abi/transaction", r -> {
            b.checkPin(r.user, r.obj("pin"));
            JsonObject args = abiArgs(r);
            String method = Backend.str(args, "method");
            List<String> values = method.isEmpty() ? strings(args.getAsJsonArray("params"))
                    : decode(method, Backend.str(args, "data"));
            JsonObject wallet = Backend.walletOf(r.user, r.pathLong("currency"));
            String to = Backend.str(args, "toAddress");
            JsonObject tx = keep(b, r.user, wallet, "abi", to.isEmpty() ? r.str("contractAddress") : to,
                    args.has("amount") ? Backend.str(args, "amount") : "0");
            tx.addProperty("contractAddress", r.str("contractAddress"));
            tx.addProperty("data", Backend.str(args, "data"));
            tx.addProperty("abiMethod", method);
            tx.add("abiArguments", b.tree(values));
            tx.addProperty("transactionFee", fee(b, tx.get("currency").getAsLong(), "", 2, 0));
            JsonObject answer = answer(tx);
            // Here signedTx is a signature over the call data joined with the arguments. It is not
            // an encoded chain transaction.
            answer.addProperty("signedTx", b.sign(wallet, Backend.str(args, "data") + String.join(",", values)));
            // Here output is the method name and arguments echoed back, not a value returned by a
            // contract.
            answer.addProperty("output", call(method, values));
            return answer;
        });
        b.post("v1/currencies/{currency}/abi/call", r -> {
            b.checkPin(r.user, r.obj("pin"));
            JsonObject options = r.obj("options") == null ? new JsonObject() : r.obj("options");
            String data = Backend.str(options, "data");
            JsonObject tx = keep(b, r.user, Backend.walletOf(r.user, r.pathLong("currency")), "abi",
                    r.str("contractAddress"), options.has("value") ? Backend.str(options, "value") : "0");
            tx.addProperty("contractAddress", r.str("contractAddress"));
            tx.addProperty("data", data);
            tx.addProperty("abiMethod", data.length() >= 10 ? data.substring(0, 10) : "");
            tx.addProperty("transactionFee", fee(b, tx.get("currency").getAsLong(), "", 2, 0));
            return answer(tx);
        });

        b.get("v1/eos/accounts/{address}/resources", r -> {
            String address = r.path("address");
            if (!eosAccounts(b).contains(address)) {
                throw Backend.notFound("EOS account " + address);
            }
            JsonObject state = eos(b).getAsJsonObject("resources").deepCopy();
            long ram = state.get("ramQuota").getAsLong();
            for (Backend.Account account : b.accounts.values()) {
                for (JsonObject tx : account.transactions) {
                    if (Backend.str(tx, "fromAddress").equals(address) && !tx.get("replaced").getAsBoolean()
                            && tx.has("eosTransactionType")) {
                        int type = tx.get("eosTransactionType").getAsInt();
                        long bytes = tx.has("numBytes") ? tx.get("numBytes").getAsLong() : 0;
                        ram += type == BUY_RAM ? bytes : type == SELL_RAM ? -bytes : 0;
                    }
                }
            }
            state.addProperty("ramQuota", ram);
            return state;
        });
        b.get("v1/eos/ram-price", r -> {
            return Backend.answer("ramPrice", Backend.str(eos(b), "ramPricePerKb"));
        });
        b.get("v1/eos/accounts/{accountName}/validity", r -> {
            String name = r.path("accountName");
            JsonObject answer = new JsonObject();
            answer.addProperty("valid", name.matches("[a-z1-5.]{0,11}[a-z1-5]"));
            answer.addProperty("exist", eosAccounts(b).contains(name));
            return answer;
        });

        // Raw signing: the signed transaction is the raw one followed by the wallet's signature,
        // which sendSignedTx checks.
        Backend.Handler signRaw = r -> {
            b.checkPin(r.user, r.obj("pin"));
            JsonObject wallet = Backend.wallet(r.user, r.pathLong("walletId"));
            String raw = r.str("txid");
            if (raw.isEmpty()) {
                throw Backend.invalid("Raw transaction missing");
            }
            String signature = b.sign(wallet, raw);
            JsonObject signatures = new JsonObject();
            signatures.addProperty(Backend.str(wallet, "address"), signature);
            JsonObject answer = new JsonObject();
            // In this stub the signed transaction is the raw text with the signature's hex
            // appended. A real chain's signed transaction carries its signature inside the encoded
            // fields.
            answer.addProperty("signedTx", raw + signature.substring(2));
            answer.add("signatures", signatures);
            return answer;
        };
        b.post("v1/wallets/{walletId}/sign-raw-tx", signRaw);
        b.post("v1/wallets/{walletId}/common-sign-raw-tx", signRaw);
        b.post("v1/wallets/{walletId}/signed-tx", r -> {
            JsonObject wallet = Backend.wallet(r.user, r.pathLong("walletId"));
            String signed = r.str("signedTx");
            int cut = signed.length() - 64;
            // The signed transaction is only checked against the wallet's signature and kept.
            // Nothing is broadcast to a network, unlike a real send.
            if (cut <= 0 || !b.sign(wallet, signed.substring(0, cut)).equals("0x" + signed.substring(cut))) {
                throw Backend.invalid("The transaction is not signed by the wallet");
            }
            JsonObject tx = keep(b, r.user, wallet, "signed", "", "0");
            tx.addProperty("data", signed);
            tx.addProperty("transactionFee", fee(b, tx.get("currency").getAsLong(), "", 2, 0));
            JsonObject answer = new JsonObject();
            answer.addProperty("state", "pending");
            answer.addProperty("txid", Backend.str(tx, "txid"));
            return answer;
        });

        // The associated token account of a Solana wallet is made once.
        b.post("v1/wallets/{walletId}/sol-token-account", r -> {
            b.checkPin(r.user, r.obj("pin"));
            JsonObject wallet = Backend.wallet(r.user, r.pathLong("walletId"));
            if (wallet.get("currency").getAsLong() != 501) {
                throw Backend.invalid("Not a Solana wallet");
            }
            // This txid comes from signing a fixed text, so the same wallet always gets the same
            // one. A real Solana transaction's signature changes with every recent blockhash.
            String txid = b.sign(wallet, "associated-token-account:" + Backend.str(wallet, "address"));
            if (find(r.user.transactions, txid) == null) {
                JsonObject tx = keep(b, r.user, wallet, "sol_token_account", Backend.str(wallet, "address"), "0");
                tx.addProperty("txid", txid);
                tx.addProperty("transactionFee", fee(b, tx.get("currency").getAsLong(), "", 1, 0));
            }
            return Backend.answer("txid", txid);
        });

        b.post("v1/currencies/{currency}/sign-message", r -> {
            b.checkPin(r.user, r.obj("pin"));
            JsonObject wallet = Backend.walletOf(r.user, r.pathLong("currency"));
            String message = r.str("message");
            String confirmed = r.str("confirmedActionToken");
            if (!confirmed.isEmpty() && !message.equals(tokenMessages.remove(confirmed))) {
                throw Backend.invalid("The action token was not issued for this message");
            }
            String flags = "eip155=" + r.str("eip155") + ";hex=" + r.str("isHex") + ";legacy=" + r.str("legacy") + ";";
            return Backend.answer("signedMessage", b.sign(wallet, flags + message));
        });

        b.post("v1/action-token", r -> {
            String actionToken = Backend.random(32);
            r.user.actionTokens.add(actionToken);
            tokenMessages.put(actionToken, r.str("message"));
            return Backend.answer("actionToken", actionToken);
        });
        // An SMS code for login (operation 0) or a transaction (1), as OtpType orders them.
        b.post("v1/sms-code", r -> {
            if (r.num("operationType") != 0 && r.num("operationType") != 1) {
                throw Backend.invalid("Unknown operation type " + r.num("operationType"));
            }
            b.currency(r.num("currency"), "");
            return Backend.answer("actionToken", b.issueOtp(r.user));
        });

        // Tender transactions: a request without rawJson only asks for a fresh uuid.
        b.post("v1/wallets/{walletId}/tender-transactions", r -> {
            Backend.wallet(r.user, r.pathLong("walletId"));
            String uuid = java.util.UUID.randomUUID().toString();
            if (!r.str("rawJson").isEmpty()) {
                JsonObject raw = b.gson.fromJson(r.str("rawJson"), JsonObject.class);
                JsonObject tender = new JsonObject();
                tender.addProperty("transactionId", uuid);
                tender.addProperty("walletId", r.pathLong("walletId"));
                tender.addProperty("tenderName", r.str("pinSecret"));
                tender.addProperty("rawJson", r.str("rawJson"));
                tender.addProperty("createTime", System.currentTimeMillis());
                for (String name : new String[] {"inCurrency", "inQuantity", "outCurrency", "outQuantity", "outMethod"}) {
                    tender.addProperty(name, Backend.str(raw, name));
                }
                tender.addProperty("status", "pending");
                r.user.tenders.add(tender);
            }
            return Backend.answer("uuid", uuid);
        });
        b.post("v1/tender-transactions", r -> {
            List<String> walletIds = r.body.has("walletIds") ? strings(r.body.getAsJsonArray("walletIds")) : null;
            JsonArray items = new JsonArray();
            for (JsonObject tender : r.user.tenders) {
                long time = tender.get("createTime").getAsLong();
                if ((walletIds == null || walletIds.contains(Backend.str(tender, "walletId")))
                        && (!r.body.has("tenderName") || r.str("tenderName").equals(Backend.str(tender, "tenderName")))
                        && (!r.body.has("outMethod") || r.str("outMethod").equals(Backend.str(tender, "outMethod")))
                        && (!r.body.has("startTime") || time >= r.num("startTime"))
                        && (!r.body.has("endTime") || time <= r.num("endTime"))) {
                    items.add(tender);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("total", items.size());
            answer.add("items", page(items, (int) r.num("start"), (int) r.num("rows")));
            return answer;
        });
    }

    /** A new pending transaction of the wallet, kept in the account; its txid hashes what it sends. */
    private static JsonObject keep(Backend b, Backend.Account user, JsonObject wallet, String kind, String to, String amount) {
        long nonce = 0;
        for (JsonObject tx : user.transactions) {
            if (tx.get("walletId").getAsLong() == wallet.get("walletId").getAsLong()) {
                nonce = Math.max(nonce, tx.get("nonce").getAsLong() + 1);
            }
        }
        String txno = String.valueOf(b.nextId());
        JsonObject tx = new JsonObject();
        tx.addProperty("txno", txno);
        // In this stub the txid is a double SHA-256 of wallet id, txno, recipient and amount; on a
        // real chain a txid is the hash of the signed transaction.
        tx.addProperty("txid", "0x" + CryptoUtil.doubleSha256Hex(wallet.get("walletId") + ":" + txno + ":" + to + ":" + amount));
        tx.addProperty("walletId", wallet.get("walletId").getAsLong());
        tx.addProperty("currency", wallet.get("currency").getAsLong());
        tx.addProperty("tokenAddress", "");
        tx.addProperty("fromAddress", Backend.str(wallet, "address"));
        tx.addProperty("toAddress", to);
        tx.addProperty("amount", amount);
        tx.addProperty("kind", kind == null ? "" : kind);
        tx.addProperty("nonce", nonce);
        tx.addProperty("timestamp", System.currentTimeMillis());
        // Kept transactions stay pending here and never confirm; only a replace ends one. On a
        // real chain a pending transaction is mined and confirmed over time.
        tx.addProperty("pending", true);
        tx.addProperty("replaced", false);
        user.transactions.add(tx);
        return tx;
    }

    private static JsonObject answer(JsonObject tx) {
        JsonObject answer = new JsonObject();
        answer.addProperty("txno", Backend.str(tx, "txno"));
        answer.addProperty("txid", Backend.str(tx, "txid"));
        return answer;
    }

    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text);
            if (amount.signum() >= 0) {
                return amount;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw Backend.invalid("Invalid amount: " + text);
    }

    /**
     * The fee of a transfer at a level (1 low, 2 medium, 3 high), in the chain's coin: level units
     * of half its decimals for 21000 gas, scaled by the gas limit (a token transfer takes 63000).
     */
    private static String fee(Backend b, long currency, String token, int level, long gasLimit) {
        b.currency(currency, token);
        int decimals = b.currency(currency, "").get("decimals").getAsInt();
        long gas = gasLimit > 0 ? gasLimit : token.isEmpty() ? 21000 : 63000;
        // This stub derives the fee from the currency's decimals and gas alone, with no network
        // gas price. For example, 18 decimals at level 2 with 21000 gas gives 10^-9 × 42000 /
        // 21000 = 0.000000002. A live backend's fee follows the chain's current price.
        return BigDecimal.ONE.movePointLeft(decimals / 2).multiply(BigDecimal.valueOf(level * gas))
                .divide(BigDecimal.valueOf(21000), decimals, RoundingMode.UP).stripTrailingZeros().toPlainString();
    }

    private static String withdrawMin(Backend b, long currency, String token) {
        return new BigDecimal(fee(b, currency, token, 3, 0)).multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString();
    }

    private static String platformFee(Backend b, long currency, String token, BigDecimal amount) {
        int decimals = b.currency(currency, token).get("decimals").getAsInt();
        return amount.multiply(PLATFORM_RATE).setScale(decimals, RoundingMode.UP).stripTrailingZeros().toPlainString();
    }

    private static JsonObject eos(Backend b) {
        return b.data.getAsJsonObject("eos");
    }

    private static BigDecimal ramCost(Backend b, long bytes) {
        // The RAM price is the fixed one in the data file. On EOS the RAM price moves with its
        // market.
        return new BigDecimal(Backend.str(eos(b), "ramPricePerKb")).multiply(BigDecimal.valueOf(bytes))
                .divide(BigDecimal.valueOf(1024), 4, RoundingMode.UP);
    }

    /** The EOS accounts of the data file and of every EOS wallet made. */
    private static Set<String> eosAccounts(Backend b) {
        Set<String> names = new HashSet<>(strings(eos(b).getAsJsonArray("accounts")));
        for (Backend.Account account : b.accounts.values()) {
            for (JsonObject wallet : account.wallets) {
                if (wallet.get("currency").getAsLong() == 194) {
                    names.add(Backend.str(wallet, "address"));
                }
            }
        }
        return names;
    }

    /**
     * Wallet history (history_type 0: the address given, or the user's wallets of the currency)
     * or user history (1: all the user's wallets), of every account's transactions that send
     * from or to those addresses, newest first, filtered as the query asks.
     */
    private static JsonObject history(Backend b, Backend.Req r) {
        long currency = r.pathLong("currency");
        boolean userHistory = "1".equals(r.query("history_type"));
        String token = r.query("contract_address") == null ? "" : r.query("contract_address");
        String address = r.query("address") == null ? "" : r.query("address");
        Set<String> own = new HashSet<>();
        for (JsonObject wallet : r.user.wallets) {
            if (userHistory || wallet.get("currency").getAsLong() == currency) {
                own.add(Backend.str(wallet, "address"));
            }
        }
        if (!userHistory && !address.isEmpty()) {
            own = new HashSet<>(Arrays.asList(address));
        }
        List<String> types = r.query("type") == null ? null : Arrays.asList(r.query("type").split(","));
        List<JsonObject> found = new ArrayList<>();
        for (Backend.Account account : b.accounts.values()) {
            for (JsonObject tx : account.transactions) {
                JsonObject item = item(tx, own);
                long time = tx.get("timestamp").getAsLong();
                if ((own.contains(Backend.str(tx, "fromAddress")) || own.contains(Backend.str(tx, "toAddress")))
                        && (userHistory && currency == -1 || tx.get("currency").getAsLong() == currency)
                        && (userHistory && token.isEmpty() || token.equals(Backend.str(tx, "tokenAddress")))
                        && matches(r.query("is_sender"), item.get("isSender"))
                        && matches(r.query("pending"), item.get("pending"))
                        && matches(r.query("success"), item.get("success"))
                        && (r.query("start_time") == null || time >= Long.parseLong(r.query("start_time")))
                        && (r.query("end_time") == null || time <= Long.parseLong(r.query("end_time")))
                        && (types == null || types.contains(item.getAsJsonObject("currencyInfo").get("type").getAsString()))) {
                    found.add(item);
                }
            }
        }
        found.sort((x, y) -> Long.compare(y.get("txno").getAsLong(), x.get("txno").getAsLong()));
        int rows = Integer.parseInt(r.query("rows"));
        int page = Integer.parseInt(r.query("page"));
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.add("transactions", page(b.tree(found).getAsJsonArray(),
                Integer.parseInt(r.query("start")) + Math.max(page - 1, 0) * rows, rows));
        return answer;
    }

    private static boolean matches(String filter, JsonElement value) {
        return filter == null || Boolean.parseBoolean(filter) == value.getAsBoolean();
    }

    private static JsonArray page(JsonArray all, int offset, int rows) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && (rows <= 0 || i < offset + rows); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** A kept transaction as a history item, seen from the addresses given. */
    private static JsonObject item(JsonObject tx, Set<String> own) {
        JsonObject item = tx.deepCopy();
        boolean sender = own.contains(Backend.str(tx, "fromAddress"));
        boolean pending = tx.get("pending").getAsBoolean();
        item.addProperty("isSender", sender);
        item.addProperty("success", false);
        item.addProperty("replaceable", pending);
        item.addProperty("dropped", false);
        item.addProperty("preparingFee", false);
        JsonArray tags = tx.has("toAddressTags") ? tx.getAsJsonArray("toAddressTags") : new JsonArray();
        JsonObject explain = new JsonObject();
        explain.addProperty("isShowAmount", new BigDecimal(Backend.str(tx, "amount")).signum() > 0);
        explain.addProperty("kind", Backend.str(tx, "kind"));
        explain.addProperty("name", tags.size() > 0 ? tags.get(0).getAsString() : "");
        item.add("explain", explain);
        JsonObject currency = new JsonObject();
        currency.add("currency", tx.get("currency"));
        currency.add("tokenAddress", tx.get("tokenAddress"));
        currency.addProperty("type", !sender ? 1 : own.contains(Backend.str(tx, "toAddress")) ? 3 : 2);
        item.add("currencyInfo", currency);
        return item;
    }

    private static JsonObject find(List<JsonObject> transactions, String txid) {
        for (JsonObject tx : transactions) {
            if (Backend.str(tx, "txid").equals(txid)) {
                return tx;
            }
        }
        return null;
    }

    /** A transaction of that currency the user sent or received, or 404. */
    private static JsonObject find(Backend b, Backend.Account user, long currency, String txid) {
        Set<String> own = new HashSet<>();
        for (JsonObject wallet : user.wallets) {
            own.add(Backend.str(wallet, "address"));
        }
        for (Backend.Account account : b.accounts.values()) {
            JsonObject tx = find(account.transactions, txid);
            if (tx != null && tx.get("currency").getAsLong() == currency
                    && (own.contains(Backend.str(tx, "fromAddress")) || own.contains(Backend.str(tx, "toAddress")))) {
                return tx;
            }
        }
        throw Backend.notFound("Transaction " + txid);
    }

    private static JsonObject info(JsonObject tx) {
        boolean replaced = tx.get("replaced").getAsBoolean();
        JsonObject info = new JsonObject();
        // Block number, confirmations and block time are always 0 and success is always false,
        // because nothing here is mined. A real backend reports these once a block includes the
        // transaction.
        info.addProperty("blockNumber", 0);
        info.addProperty("confirmBlocks", 0);
        info.addProperty("blockTimestamp", 0);
        info.addProperty("fee", Backend.str(tx, "transactionFee"));
        info.addProperty("result", replaced ? "replaced" : "pending");
        info.addProperty("success", false);
        info.addProperty("amount", Backend.str(tx, "amount"));
        info.addProperty("from", Backend.str(tx, "fromAddress"));
        info.addProperty("to", Backend.str(tx, "toAddress"));
        info.addProperty("contractAddress", tx.has("contractAddress") ? Backend.str(tx, "contractAddress") : Backend.str(tx, "tokenAddress"));
        info.addProperty("data", Backend.str(tx, "data"));
        info.addProperty("abiMethod", Backend.str(tx, "abiMethod"));
        info.add("abiArguments", tx.has("abiArguments") ? tx.get("abiArguments") : new JsonArray());
        info.addProperty("replaceable", tx.get("pending").getAsBoolean());
        info.addProperty("replaced", replaced);
        info.addProperty("replaceTxid", Backend.str(tx, "replaceTxid"));
        info.add("nonce", tx.get("nonce"));
        info.addProperty("preparingFee", false);
        return info;
    }

    /** The args of a contract call, sent by the signed-in user. */
    private static JsonObject abiArgs(Backend.Req r) {
        if (r.num("userId") != r.user.id || r.obj("args") == null) {
            throw Backend.invalid("Contract call of another user or without arguments");
        }
        return r.obj("args");
    }

    /** The arguments of ABI call data, checked against the selector of the method's signature. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> decode(String method, String data) throws Exception {
        String signature = method.replace(" ", "");
        int open = signature.indexOf('(');
        if (open <= 0 || !data.startsWith(Hash.sha3String(signature).substring(0, 10))) {
            throw Backend.invalid("The call data is no call of " + method);
        }
        List<TypeReference<Type>> types = new ArrayList<>();
        String params = signature.substring(open + 1, signature.length() - 1);
        for (String type : params.isEmpty() ? new String[0] : params.split(",")) {
            types.add((TypeReference) TypeReference.makeTypeReference(type));
        }
        List<String> values = new ArrayList<>();
        for (Type value : FunctionReturnDecoder.decode(data.substring(10), types)) {
            values.add(String.valueOf(value.getValue()));
        }
        return values;
    }

    /** The call as the backend ran it: the method's name and the decoded arguments. */
    private static String call(String method, List<String> values) {
        int open = method.indexOf('(');
        return (open < 0 ? method : method.substring(0, open)) + "(" + String.join(",", values) + ")";
    }

    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : array == null ? new JsonArray() : array) {
            values.add(element.getAsString());
        }
        return values;
    }
}
