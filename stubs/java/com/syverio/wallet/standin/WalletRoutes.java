/*
 * Part of the wallet backend stand-in (see Backend): the currency, wallet, balance and financial
 * paths of the SDK's WalletApi. Catalogues (currencies, chains, USD prices and exchange rates,
 * market supplies, limits, flagged addresses, financial products and orders) come from
 * standin-data.json; everything else is worked out from the request and what the account keeps.
 * With no chain behind it, the on-chain figures of an address are derived from a hash of the
 * address: its native balance is 4h/10^4, a quarter of it unconfirmed, the rest available.
 */
package com.syverio.wallet.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syverio.wallet.service.util.CryptoUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class WalletRoutes {

    static final int WALLET_LIMIT_REACHED = 120;
    private static final int FINANCIAL_PAGE = 2;

    private WalletRoutes() {
    }

    static void register(Backend b) {
        b.get("v1/currencies", r -> {
            return Backend.answer("currencies", b.data.getAsJsonArray("currencies"));
        });

        // The currencies whose chain takes an address of that form, with the address trimmed of
        // blanks and of a URI scheme such as "ethereum:".
        b.post("v1/currencies/coin-type", r -> {
            String address = r.str("address").trim();
            address = address.substring(address.indexOf(':') + 1).trim();
            JsonArray coins = new JsonArray();
            for (JsonObject c : catalogue(b)) {
                if (Backend.str(c, "tokenAddress").isEmpty() && fits(Backend.str(c, "caip2ChainId"), address)) {
                    JsonObject coin = new JsonObject();
                    coin.addProperty("currency", c.get("currency").getAsLong());
                    coin.addProperty("trimmedAddress", address);
                    coins.add(coin);
                }
            }
            return Backend.answer("coins", coins);
        });

        // Price from the USD price list, capitalization = price × supply, dominance = the share
        // of the listed capitalizations.
        b.get("v1/market-infos", r -> {
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : b.data.getAsJsonArray("marketInfos")) {
                total = total.add(capitalization(b, e.getAsJsonObject()));
            }
            JsonArray infos = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("marketInfos")) {
                JsonObject m = e.getAsJsonObject();
                long currency = m.get("currency").getAsLong();
                String symbol = Backend.str(b.currency(currency, ""), "symbol");
                BigDecimal cap = capitalization(b, m);
                JsonObject info = new JsonObject();
                info.addProperty("currency", currency);
                info.addProperty("symbol", symbol);
                info.addProperty("price", plain(price(b, currency, "", "USD")));
                info.addProperty("trend", Backend.str(m, "trend"));
                info.addProperty("capitalization", plain(cap));
                info.addProperty("dominance", plain(cap.multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.HALF_UP)));
                info.addProperty("queryDate", System.currentTimeMillis() / 1000);
                info.addProperty("iconUrl", b.url() + "icons/" + symbol.toLowerCase(Locale.ROOT) + ".png");
                infos.add(info);
            }
            return Backend.answer("infos", infos);
        });

        // USD price × the exchange rate; a pair with no price or rate is priced 0.
        b.post("v1/currencies/prices", r -> {
            JsonArray prices = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("currencies")) {
                JsonObject asked = e.getAsJsonObject();
                long currency = asked.get("cryptoCurrency").getAsLong();
                String token = Backend.str(asked, "tokenAddress");
                JsonArray infos = new JsonArray();
                for (JsonElement x : asked.getAsJsonArray("currencyInfos")) {
                    String exchange = Backend.str(x.getAsJsonObject(), "exangeCurrency");
                    JsonObject info = new JsonObject();
                    info.addProperty("exchangeCurrency", exchange);
                    info.addProperty("price", price(b, currency, token, exchange).doubleValue());
                    infos.add(info);
                }
                JsonObject price = new JsonObject();
                price.addProperty("cryptoCurrency", currency);
                price.addProperty("tokenAddress", token);
                price.add("currencyInfos", infos);
                prices.add(price);
            }
            return Backend.answer("prices", prices);
        });

        // Granularity = one unit of the last decimal; the least balance is the chain's existential
        // deposit plus that unit.
        b.post("v1/currencies/traits", r -> {
            JsonObject c = b.currency(r.num("currency"), r.str("contractAddress"));
            BigDecimal unit = BigDecimal.ONE.movePointLeft(c.get("decimals").getAsInt());
            JsonObject chain = b.data.getAsJsonObject("chains").getAsJsonObject(String.valueOf(r.num("currency")));
            BigDecimal deposit = new BigDecimal(chain == null ? "0" : Backend.str(chain, "existentialDeposit"));
            JsonObject answer = new JsonObject();
            answer.addProperty("granularity", plain(unit));
            answer.addProperty("existentialDeposit", plain(deposit));
            answer.addProperty("minimumAccountBalance", plain(deposit.add(unit)));
            return answer;
        });

        // The intrinsic gas of an EVM transaction carrying that data: 21000, plus 4 a zero byte and
        // 16 any other byte.
        b.post("v1/currencies/estimate-gas", r -> {
            if (!Backend.str(b.currency(r.num("currency"), ""), "caip2ChainId").startsWith("eip155:")) {
                throw Backend.invalid("Not an EVM chain");
            }
            String hex = r.str("contractAddress").replaceFirst("^0x", "");
            if (!hex.matches("([0-9a-fA-F]{2})*")) {
                throw Backend.invalid("Data is not hex");
            }
            long gas = 21000;
            for (int i = 0; i < hex.length(); i += 2) {
                gas += Integer.parseInt(hex.substring(i, i + 2), 16) == 0 ? 4 : 16;
            }
            return Backend.answer("gasLimit", String.valueOf(gas));
        });

        b.post("v1/wallets", r -> {
            b.checkPin(r.user, r.obj("pin"));
            long currency = r.num("currency");
            String token = r.str("tokenAddress");
            int same = 0;
            for (JsonObject w : r.user.wallets) {
                same += w.get("currency").getAsLong() == currency && Backend.str(w, "tokenAddress").equals(token) ? 1 : 0;
            }
            if (same >= walletLimit(b)) {
                throw new Backend.Fault(400, WALLET_LIMIT_REACHED, "Same currency wallet limit reached");
            }
            String address = r.str("accountName");
            if (r.num("parentWalletId") != 0) {
                JsonObject parent = Backend.wallet(r.user, r.num("parentWalletId"));
                if (parent.get("currency").getAsLong() != currency) {
                    throw Backend.invalid("The parent wallet is of another currency");
                }
                address = Backend.str(parent, "address");
            }
            JsonObject wallet = newWallet(b, r.user, currency, token, address);
            wallet.addProperty("name", r.str("name"));
            wallet.addProperty("parentWalletId", r.num("parentWalletId"));
            wallet.addProperty("type", r.num("type"));
            JsonObject answer = new JsonObject();
            answer.addProperty("walletId", wallet.get("walletId").getAsLong());
            answer.addProperty("pinToken", b.rotatePinToken(r.user));
            return answer;
        });

        b.get("v1/wallets", r -> wallets(r.user.wallets));

        b.post("v1/wallets/by-chains", r -> {
            Set<String> chainIds = strings(r.body.get("chainIds"));
            Set<String> caip2ChainIds = strings(r.body.get("caip2ChainIds"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject w : r.user.wallets) {
                if (chainIds.contains(Backend.str(w, "chainId")) || caip2ChainIds.contains(Backend.str(w, "caip2ChainId"))) {
                    found.add(w);
                }
            }
            return wallets(found);
        });

        b.get("v1/wallets/limit", r -> {
            return Backend.answer("walletLimit", walletLimit(b));
        });

        b.get("v1/wallets/{walletId}", r -> {
            List<JsonObject> one = new ArrayList<>();
            one.add(Backend.wallet(r.user, r.pathLong("walletId")));
            return wallets(one);
        });

        b.get("v1/wallets/{walletId}/legacy", r -> Backend.wallet(r.user, r.pathLong("walletId")));

        // The daily quota is the USD quota in the wallet's currency; the usage sums the amounts of
        // the account's transactions that name this wallet.
        b.get("v1/wallets/{walletId}/usage", r -> {
            JsonObject w = Backend.wallet(r.user, r.pathLong("walletId"));
            boolean hidden = w.get("isPrivate").getAsBoolean();
            BigDecimal usd = price(b, w.get(hidden ? "mapToPublicCurrency" : "currency").getAsLong(),
                    Backend.str(w, hidden ? "mapToPublicTokenAddress" : "tokenAddress"), "USD");
            int decimals = Math.min(8, b.currency(w.get("currency").getAsLong(), Backend.str(w, "tokenAddress")).get("decimals").getAsInt());
            BigDecimal quota = usd.signum() == 0 ? BigDecimal.ZERO
                    : b.data.getAsJsonObject("limits").get("dailyQuotaUsd").getAsBigDecimal().divide(usd, decimals, RoundingMode.DOWN);
            BigDecimal usage = BigDecimal.ZERO;
            for (JsonObject tx : r.user.transactions) {
                if (Backend.str(tx, "walletId").equals(Backend.str(w, "walletId")) && !Backend.str(tx, "amount").isEmpty()) {
                    usage = usage.add(new BigDecimal(Backend.str(tx, "amount")));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("dailyTransactionAmountQuota", plain(quota));
            answer.addProperty("dailyTransactionAmountUsage", plain(usage));
            return answer;
        });

        b.post("v1/wallets/{walletId}/name", r -> {
            Backend.wallet(r.user, r.pathLong("walletId")).addProperty("name", r.str("name"));
            return null;
        });

        // Adds each contract as a token wallet under the account's native wallet of its currency:
        // status 0 for a new wallet, 1 for one that was there.
        b.post("v1/wallets/contract-currencies", r -> {
            b.checkPin(r.user, r.obj("pin"));
            JsonArray successes = new JsonArray();
            JsonArray failures = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("contracts")) {
                JsonObject contract = e.getAsJsonObject();
                long currency = contract.get("currency").getAsLong();
                String token = Backend.str(contract, "tokenAddress");
                String error = null;
                JsonObject parent = null;
                JsonObject wallet = null;
                try {
                    b.currency(currency, token);
                    for (JsonObject w : r.user.wallets) {
                        if (w.get("currency").getAsLong() == currency && Backend.str(w, "tokenAddress").isEmpty() && parent == null) {
                            parent = w;
                        } else if (w.get("currency").getAsLong() == currency && Backend.str(w, "tokenAddress").equals(token)) {
                            wallet = w;
                        }
                    }
                    if (token.isEmpty()) {
                        error = "Not a contract currency";
                    } else if (parent == null) {
                        error = "No wallet of currency " + currency;
                    }
                } catch (Backend.Fault fault) {
                    error = fault.getMessage();
                }
                if (error != null) {
                    JsonObject failure = new JsonObject();
                    failure.add("contract", contract);
                    failure.addProperty("errorMessage", error);
                    failures.add(failure);
                    continue;
                }
                JsonObject success = new JsonObject();
                success.addProperty("status", wallet == null ? 0 : 1);
                if (wallet == null) {
                    wallet = newWallet(b, r.user, currency, token, Backend.str(parent, "address"));
                    wallet.addProperty("name", Backend.str(wallet, "currencySymbol"));
                    wallet.addProperty("parentWalletId", parent.get("walletId").getAsLong());
                    wallet.addProperty("type", 2);
                }
                success.addProperty("walletId", wallet.get("walletId").getAsLong());
                successes.add(success);
            }
            JsonObject answer = new JsonObject();
            answer.add("successes", successes);
            answer.add("failures", failures);
            return answer;
        });

        b.post("v1/wallets/{walletId}/token-ids", r -> {
            JsonObject w = Backend.wallet(r.user, r.pathLong("walletId"));
            Set<String> ids = strings(w.get("tokenIds"));
            ids.addAll(strings(r.body.get("tokenIds")));
            w.add("tokenIds", b.tree(new ArrayList<>(ids)));
            return null;
        });

        // Own addresses are white-listed, flagged ones black-listed with their provider's tags,
        // catalogue contracts of the wallet's currency tagged with their symbol.
        b.post("v1/wallets/addresses-tags", r -> {
            long currency = Backend.wallet(r.user, r.num("walletId")).get("currency").getAsLong();
            JsonArray entries = new JsonArray();
            for (String address : strings(r.body.get("addresses"))) {
                JsonArray tags = new JsonArray();
                boolean own = false;
                for (JsonObject w : r.user.wallets) {
                    own |= Backend.str(w, "address").equalsIgnoreCase(address);
                }
                if (own) {
                    tags.add("own");
                }
                for (JsonObject c : catalogue(b)) {
                    if (c.get("currency").getAsLong() == currency && Backend.str(c, "tokenAddress").equalsIgnoreCase(address)) {
                        tags.add("contract");
                        tags.add(Backend.str(c, "symbol"));
                    }
                }
                JsonObject providers = new JsonObject();
                providers.addProperty("standin", String.join(",", strings(tags)));
                JsonObject flagged = b.data.getAsJsonObject("flaggedAddresses").getAsJsonObject(address.toLowerCase(Locale.ROOT));
                if (flagged != null) {
                    tags.addAll(flagged.getAsJsonArray("tags"));
                    providers.addProperty(Backend.str(flagged, "provider"), String.join(",", strings(flagged.get("tags"))));
                }
                JsonObject t = new JsonObject();
                t.addProperty("blackList", flagged != null);
                t.addProperty("whiteList", own);
                t.add("tags", tags);
                t.add("providers", providers);
                t.addProperty("provider", flagged != null ? Backend.str(flagged, "provider") : "standin");
                t.addProperty("score", flagged != null ? flagged.get("score").getAsInt() : own ? 0 : tags.size() > 0 ? 10 : 50);
                JsonObject entry = new JsonObject();
                entry.addProperty("address", address);
                entry.add("tags", t);
                entries.add(entry);
            }
            return Backend.answer("entries", entries);
        });

        // The token ids registered on a Solana wallet, one NFT (a mint of supply 1) each.
        b.get("v1/wallets/{walletId}/sol-nft-tokens", r -> {
            JsonObject w = Backend.wallet(r.user, r.pathLong("walletId"));
            if (!Backend.str(w, "caip2ChainId").startsWith("solana:")) {
                throw Backend.invalid("Not a Solana wallet");
            }
            JsonArray tokens = new JsonArray();
            for (String id : strings(w.get("tokenIds"))) {
                JsonObject t = new JsonObject();
                t.addProperty("tokenAddress", id);
                t.addProperty("name", Backend.str(w, "chainName") + " NFT " + id.substring(0, Math.min(6, id.length())));
                t.addProperty("symbol", Backend.str(w, "currencySymbol") + "NFT");
                t.addProperty("uri", b.url() + "nft/" + w.get("currency").getAsLong() + "/" + id + ".json");
                t.addProperty("decimals", 0);
                t.addProperty("supply", "1");
                t.addProperty("tokenStandard", "SPL");
                t.addProperty("balance", "1");
                tokens.add(t);
            }
            return Backend.answer("tokens", tokens);
        });

        b.post("v1/currencies/{currency}/token-uris", r -> {
            long currency = r.pathLong("currency");
            JsonArray items = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("tokens")) {
                JsonObject asked = e.getAsJsonObject();
                String token = Backend.str(asked, "tokenAddress");
                String id = Backend.str(asked, "tokenId");
                JsonObject item = new JsonObject();
                item.addProperty("tokenAddress", token);
                item.addProperty("tokenId", id);
                JsonObject c = find(b, currency, token);
                if (c == null || !Backend.str(c, "tokenStandard").matches("ERC721|ERC1155")) {
                    item.addProperty("errorMessage", "Not an NFT contract");
                } else {
                    String base = b.url() + "nft/" + currency + "/" + token + "/" + id;
                    JsonObject info = new JsonObject();
                    info.addProperty("tokenUri", base + ".json");
                    info.addProperty("image", base + ".png");
                    info.addProperty("name", Backend.str(c, "symbol") + " #" + id);
                    info.addProperty("description", Backend.str(c, "name") + " token " + id);
                    item.add("uriInfo", info);
                    item.addProperty("errorMessage", "");
                }
                items.add(item);
            }
            return Backend.answer("items", items);
        });

        b.post("v1/balances", r -> {
            JsonObject balances = new JsonObject();
            for (String id : r.obj("addresses").keySet()) {
                JsonObject a = r.obj("addresses").getAsJsonObject(id);
                balances.add(id, balance(b, r.user, a.get("currency").getAsLong(), Backend.str(a, "tokenAddress"), Backend.str(a, "address")));
            }
            return Backend.answer("balances", balances);
        });

        b.get("v1/balances", r -> {
            List<String> currencies = r.queries("currency");
            List<String> tokens = r.queries("contract_address");
            List<String> addresses = r.queries("address");
            List<String> ids = r.queries("id");
            if (currencies.size() != ids.size() || tokens.size() != ids.size() || addresses.size() != ids.size()) {
                throw Backend.invalid("Parameter lengths differ");
            }
            JsonObject balances = new JsonObject();
            for (int i = 0; i < ids.size(); i++) {
                balances.add(ids.get(i), balance(b, r.user, Long.parseLong(currencies.get(i)), tokens.get(i), addresses.get(i)));
            }
            return Backend.answer("balances", balances);
        });

        registerFinancial(b);
    }

    /**
     * Financial products and the orders placed in them. The orders are catalogue data that every
     * account holds (the SDK has no call that places one); a reward is deposit × rate, an early
     * withdrawal earns half of it, and an order whose product has ended is finished.
     */
    private static void registerFinancial(Backend b) {
        b.get("v1/financial/products", r -> {
            Set<String> kinds = new HashSet<>();
            for (String kind : r.query("kinds").split(",")) {
                kinds.add(kind.trim());
            }
            String[] lists = {"userDeposits", "demandDeposits", "fixedDeposits", "campaign"};
            JsonObject answer = new JsonObject();
            for (int i = 0; i < lists.length; i++) {
                if (!kinds.contains("0") && !kinds.contains(String.valueOf(i + 1))) {
                    continue;
                }
                JsonArray list = new JsonArray();
                for (JsonObject p : objects(financial(b).get("products"))) {
                    if (i == 0 ? !orders(b, Backend.str(p, "uuid")).isEmpty() : p.get("kind").getAsInt() == i) {
                        list.add(product(b, p));
                    }
                }
                answer.add(lists[i], list);
            }
            return answer;
        });

        // One page of orders of the list kind (by list_kind or kind), with their products keyed
        // by uuid; the page cursor is the index of its first order.
        b.get("v1/financial/history", r -> {
            String kindText = r.query("list_kind") != null ? r.query("list_kind") : r.query("kind");
            int kind = kindText == null || kindText.isEmpty() ? 0 : Integer.parseInt(kindText);
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject o : orders(b, null)) {
                int productKind = productOf(b, o).get("kind").getAsInt();
                if (kind <= 1 || productKind == kind - 1) {
                    orders.add(o);
                }
            }
            int from = r.query("page") == null || r.query("page").isEmpty() ? 0 : Integer.parseInt(r.query("page"));
            int to = Math.min(orders.size(), from + FINANCIAL_PAGE);
            JsonArray histories = new JsonArray();
            JsonObject products = new JsonObject();
            for (JsonObject o : orders.subList(Math.min(from, to), to)) {
                histories.add(history(b, o));
                products.add(Backend.str(o, "productUuid"), product(b, productOf(b, o)));
            }
            JsonObject answer = new JsonObject();
            answer.add("products", products);
            answer.add("histories", histories);
            answer.addProperty("kind", kind);
            answer.addProperty("prevPage", from == 0 ? "" : String.valueOf(Math.max(0, from - FINANCIAL_PAGE)));
            answer.addProperty("nextPage", to < orders.size() ? String.valueOf(to) : "");
            return answer;
        });

        b.get("v1/financial/orders/{orderId}", r -> {
            for (JsonObject o : orders(b, null)) {
                String product = r.query("product_id");
                if (Backend.str(o, "orderId").equals(r.path("orderId"))
                        && (product == null || product.equals(Backend.str(o, "productUuid")))) {
                    JsonObject p = productOf(b, o);
                    BigDecimal deposit = new BigDecimal(Backend.str(o, "deposit"));
                    BigDecimal reward = deposit.multiply(new BigDecimal(Backend.str(p, "rate")));
                    BigDecimal early = reward.divide(BigDecimal.valueOf(2));
                    JsonObject answer = new JsonObject();
                    answer.addProperty("productUuid", Backend.str(p, "uuid"));
                    answer.addProperty("uuid", "fh-" + Backend.str(o, "orderId"));
                    answer.addProperty("kind", p.get("kind").getAsInt());
                    answer.addProperty("userReward", plain(reward));
                    answer.addProperty("userDeposit", plain(deposit));
                    answer.addProperty("userTotal", plain(deposit.add(reward)));
                    answer.addProperty("earlyReward", plain(early));
                    answer.addProperty("earlyTotal", plain(deposit.add(early)));
                    return answer;
                }
            }
            throw Backend.notFound("Order " + r.path("orderId"));
        });

        // The referral bonus: one reward from the code this account linked and one from each
        // account that linked this account's code.
        b.get("v1/financial/bonus", r -> {
            JsonObject rule = financial(b).getAsJsonObject("referralBonus");
            JsonArray rewards = new JsonArray();
            for (Backend.Account a : b.accounts.values()) {
                String from = a == r.user ? null : a.referralCode.equals(r.user.linkedReferralCode) ? a.referralCode
                        : r.user.referralCode.equals(a.linkedReferralCode) ? a.referralCode : null;
                if (from != null) {
                    JsonObject reward = new JsonObject();
                    reward.addProperty("amount", Backend.str(rule, "amount"));
                    reward.addProperty("fromUserCode", from);
                    rewards.add(reward);
                }
            }
            JsonArray list = new JsonArray();
            if (rewards.size() > 0) {
                long currency = rule.get("currency").getAsLong();
                JsonObject c = b.currency(currency, Backend.str(rule, "tokenAddress"));
                JsonObject bonus = new JsonObject();
                addPublic(b, bonus, c);
                bonus.addProperty("kind", 1);
                bonus.addProperty("isAlreadyWithdrawn", false);
                bonus.addProperty("currency", currency);
                bonus.addProperty("tokenAddress", Backend.str(rule, "tokenAddress"));
                bonus.addProperty("uuid", "bonus-" + r.user.referralCode);
                bonus.addProperty("lastTimestamp", System.currentTimeMillis() / 1000);
                bonus.add("rewards", rewards);
                list.add(bonus);
            }
            return Backend.answer("bonusList", list);
        });
    }

    private static JsonObject financial(Backend b) {
        return b.data.getAsJsonObject("financial");
    }

    private static List<JsonObject> orders(Backend b, String productUuid) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : objects(financial(b).get("orders"))) {
            if (productUuid == null || productUuid.equals(Backend.str(o, "productUuid"))) {
                orders.add(o);
            }
        }
        return orders;
    }

    private static JsonObject productOf(Backend b, JsonObject order) {
        for (JsonObject p : objects(financial(b).get("products"))) {
            if (Backend.str(p, "uuid").equals(Backend.str(order, "productUuid"))) {
                return p;
            }
        }
        throw Backend.notFound("Product " + Backend.str(order, "productUuid"));
    }

    private static boolean finished(JsonObject product) {
        long end = product.get("endTimestamp").getAsLong();
        return end != 0 && end < System.currentTimeMillis() / 1000;
    }

    /** A catalogue product with the account's figures and the pool's. */
    private static JsonObject product(Backend b, JsonObject p) {
        BigDecimal rate = new BigDecimal(Backend.str(p, "rate"));
        BigDecimal deposit = BigDecimal.ZERO;
        BigDecimal waiting = BigDecimal.ZERO;
        List<JsonObject> orders = orders(b, Backend.str(p, "uuid"));
        for (JsonObject o : orders) {
            BigDecimal d = new BigDecimal(Backend.str(o, "deposit"));
            deposit = deposit.add(d);
            waiting = finished(p) ? waiting.add(d.add(d.multiply(rate))) : waiting;
        }
        BigDecimal all = deposit.add(new BigDecimal(Backend.str(p, "poolDeposit")));
        JsonObject item = p.deepCopy();
        addPublic(b, item, b.currency(p.get("currency").getAsLong(), Backend.str(p, "tokenAddress")));
        item.addProperty("userReward", plain(deposit.multiply(rate)));
        item.addProperty("userDeposit", plain(deposit));
        item.addProperty("userTotal", plain(deposit.add(deposit.multiply(rate))));
        item.addProperty("userWaitToWithdraw", plain(waiting));
        item.addProperty("allReward", plain(all.multiply(rate)));
        item.addProperty("allDeposit", plain(all));
        item.addProperty("allTotal", plain(all.add(all.multiply(rate))));
        item.addProperty("userCount", p.get("poolUsers").getAsInt() + (orders.isEmpty() ? 0 : 1));
        item.addProperty("userPercent", plain(deposit.multiply(BigDecimal.valueOf(100)).divide(all, 2, RoundingMode.HALF_UP)));
        item.addProperty("ratePercent", plain(rate.multiply(BigDecimal.valueOf(100))));
        return item;
    }

    private static JsonObject history(Backend b, JsonObject o) {
        JsonObject p = productOf(b, o);
        long now = System.currentTimeMillis() / 1000;
        boolean finished = finished(p);
        BigDecimal deposit = new BigDecimal(Backend.str(o, "deposit"));
        BigDecimal reward = deposit.multiply(new BigDecimal(Backend.str(p, "rate")));
        JsonObject h = new JsonObject();
        h.addProperty("productUuid", Backend.str(p, "uuid"));
        h.addProperty("uuid", "fh-" + Backend.str(o, "orderId"));
        h.addProperty("status", finished ? 3 : o.get("startTimestamp").getAsLong() > now ? 1 : 2);
        h.addProperty("userReward", plain(reward));
        h.addProperty("userDeposit", plain(deposit));
        h.addProperty("userTotal", plain(deposit.add(reward)));
        h.addProperty("userWaitToWithdraw", plain(finished ? deposit.add(reward) : BigDecimal.ZERO));
        h.addProperty("startTimestamp", o.get("startTimestamp").getAsLong());
        if (p.get("endTimestamp").getAsLong() != 0) {
            h.addProperty("endTimestamp", p.get("endTimestamp").getAsLong());
        }
        h.addProperty("rewardTimestamp", p.get("rewardTimestamp").getAsLong());
        for (String flag : new String[]{"isNeedApprove", "isCanWithdraw", "isCanWithdrawReward", "isCanEarlyWithdraw"}) {
            if (p.has(flag)) {
                h.add(flag, p.get(flag));
            }
        }
        h.addProperty("isCanDeposit", p.get("isCanDeposit").getAsBoolean() && !finished);
        h.addProperty("orderId", Backend.str(o, "orderId"));
        return h;
    }

    /** The public currency a catalogue entry stands for: itself, or the one a private one maps to. */
    private static void addPublic(Backend b, JsonObject target, JsonObject c) {
        boolean hidden = c.get("isPrivate").getAsBoolean();
        long currency = c.get(hidden ? "mapToPublicType" : "currency").getAsLong();
        String token = Backend.str(c, hidden ? "mapToPublicTokenAddress" : "tokenAddress");
        target.addProperty("publicCurrency", currency);
        target.addProperty("publicTokenAddress", token);
        target.addProperty("publicName", Backend.str(b.currency(currency, token), "symbol"));
    }

    /** A new wallet record of the account with the WalletsResponse.WalletInfo fields. */
    private static JsonObject newWallet(Backend b, Backend.Account account, long currencyId, String token, String address) {
        JsonObject currency = b.currency(currencyId, token);
        long walletId = b.nextId();
        if (address.isEmpty()) {
            address = address(Backend.str(currency, "caip2ChainId"), account.id + ":" + walletId);
        }
        JsonObject wallet = new JsonObject();
        wallet.addProperty("walletId", walletId);
        wallet.addProperty("currency", currencyId);
        wallet.addProperty("tokenAddress", token);
        wallet.addProperty("currencySymbol", Backend.str(currency, "symbol"));
        wallet.addProperty("address", address);
        wallet.addProperty("chainName", Backend.str(currency, "chainName"));
        wallet.addProperty("caip2ChainId", Backend.str(currency, "caip2ChainId"));
        wallet.addProperty("chainId", currency.get("chainId").getAsLong());
        wallet.addProperty("isPrivate", currency.get("isPrivate").getAsBoolean());
        wallet.addProperty("mapToPublicCurrency", currency.get("mapToPublicType").getAsLong());
        wallet.addProperty("mapToPublicTokenAddress", Backend.str(currency, "mapToPublicTokenAddress"));
        wallet.addProperty("mapToPublicName", Backend.str(currency, "mapToPublicName"));
        wallet.addProperty("walletCode", "W" + walletId);
        wallet.addProperty("isPrivateDisabled", false);
        JsonObject deposit = new JsonObject();
        deposit.addProperty("currency", currencyId);
        deposit.addProperty("tokenAddress", token);
        deposit.addProperty("mapToPublicCurrency", currency.get("mapToPublicType").getAsLong());
        deposit.addProperty("mapToPublicTokenAddress", Backend.str(currency, "mapToPublicTokenAddress"));
        deposit.addProperty("address", address);
        deposit.addProperty("memo", Backend.str(currency, "chainName").equals("EOS") ? "W" + walletId : "");
        JsonArray deposits = new JsonArray();
        deposits.add(deposit);
        wallet.add("depositAddresses", deposits);
        account.wallets.add(wallet);
        return wallet;
    }

    /** An address of the chain's form made from the seed: hex on EVM chains, bech32-like on Bitcoin, base58 elsewhere. */
    private static String address(String caip2, String seed) {
        String hex = CryptoUtil.doubleSha256Hex(seed);
        if (caip2.startsWith("eip155:")) {
            return "0x" + hex.substring(0, 40);
        }
        if (caip2.startsWith("bip122:")) {
            return "bc1q" + hex.substring(0, 38);
        }
        String alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
        StringBuilder out = new StringBuilder();
        for (BigInteger n = new BigInteger(hex, 16); n.signum() > 0; n = n.divide(BigInteger.valueOf(58))) {
            out.insert(0, alphabet.charAt(n.mod(BigInteger.valueOf(58)).intValue()));
        }
        return out.toString();
    }

    private static boolean fits(String caip2, String address) {
        if (caip2.startsWith("eip155:")) {
            return address.matches("0x[0-9a-fA-F]{40}");
        }
        if (caip2.startsWith("bip122:")) {
            return address.matches("bc1[02-9ac-hj-np-z]{11,71}|[13][1-9A-HJ-NP-Za-km-z]{25,34}");
        }
        return caip2.startsWith("solana:") && address.matches("[1-9A-HJ-NP-Za-km-z]{32,44}");
    }

    /**
     * The figures of an address. A token's balance is in tokenBalance (for an NFT: the count of
     * the token ids registered on the account's wallet at that address); a native query lists the
     * account's token wallets at that address in tokens.
     */
    private static JsonObject balance(Backend b, Backend.Account account, long currency, String token, String address) {
        JsonObject c = b.currency(currency, token);
        long h = Long.parseLong(CryptoUtil.doubleSha256Hex(currency + ":" + address).substring(0, 6), 16);
        JsonObject balance = new JsonObject();
        balance.addProperty("balance", plain(BigDecimal.valueOf(4 * h, 4)));
        balance.addProperty("unconfirmedBalance", plain(BigDecimal.valueOf(h, 4)));
        balance.addProperty("availableBalance", plain(BigDecimal.valueOf(3 * h, 4)));
        JsonArray tokens = new JsonArray();
        Set<String> ids = strings(null);
        for (JsonObject w : account.wallets) {
            if (w.get("currency").getAsLong() == currency && Backend.str(w, "address").equalsIgnoreCase(address)) {
                if (token.isEmpty() && !Backend.str(w, "tokenAddress").isEmpty()) {
                    tokens.add(Backend.str(w, "tokenAddress"));
                } else if (!token.isEmpty() && Backend.str(w, "tokenAddress").equalsIgnoreCase(token)) {
                    ids.addAll(strings(w.get("tokenIds")));
                }
            }
        }
        balance.add("tokens", tokens);
        if (token.isEmpty()) {
            balance.addProperty("tokenBalance", "0");
        } else if (Backend.str(c, "tokenStandard").matches("ERC721|ERC1155")) {
            balance.addProperty("tokenBalance", String.valueOf(ids.size()));
            JsonArray amounts = new JsonArray();
            for (String id : ids) {
                JsonObject amount = new JsonObject();
                amount.addProperty("tokenId", id);
                amount.addProperty("amount", "1");
                amounts.add(amount);
            }
            balance.add("tokenIdAmounts", amounts);
        } else {
            long t = Long.parseLong(CryptoUtil.doubleSha256Hex(currency + ":" + token + ":" + address).substring(0, 6), 16);
            balance.addProperty("tokenBalance", plain(BigDecimal.valueOf(t, Math.min(2, c.get("decimals").getAsInt()))));
        }
        return balance;
    }

    /** The USD price of the catalogue times the exchange rate, 0 where either is missing. */
    private static BigDecimal price(Backend b, long currency, String token, String exchange) {
        JsonElement usd = b.data.getAsJsonObject("prices").get(currency + "#" + token);
        JsonElement rate = b.data.getAsJsonObject("fx").get(exchange);
        return usd == null || rate == null ? BigDecimal.ZERO : usd.getAsBigDecimal().multiply(rate.getAsBigDecimal());
    }

    private static BigDecimal capitalization(Backend b, JsonObject market) {
        return price(b, market.get("currency").getAsLong(), "", "USD").multiply(market.get("supply").getAsBigDecimal());
    }

    private static int walletLimit(Backend b) {
        return b.data.getAsJsonObject("limits").get("sameCurrencyWallets").getAsInt();
    }

    private static JsonObject find(Backend b, long currency, String token) {
        for (JsonObject c : catalogue(b)) {
            if (c.get("currency").getAsLong() == currency && Backend.str(c, "tokenAddress").equalsIgnoreCase(token)) {
                return c;
            }
        }
        return null;
    }

    private static List<JsonObject> catalogue(Backend b) {
        return objects(b.data.get("currencies"));
    }

    private static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The string values of a JSON array (empty for null), in their order. */
    private static Set<String> strings(JsonElement array) {
        Set<String> values = new LinkedHashSet<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                values.add(e.getAsString());
            }
        }
        return values;
    }

    private static String plain(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private static JsonObject wallets(Iterable<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject wallet : list) {
            array.add(wallet);
        }
        return Backend.answer("wallets", array);
    }
}
