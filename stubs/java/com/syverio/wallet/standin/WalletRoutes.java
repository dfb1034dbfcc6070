/*
 * Part of the wallet backend stand-in (see Backend): the currency, wallet and balance paths of the
 * SDK's WalletApi.
 */
package com.syverio.wallet.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syverio.wallet.service.util.CryptoUtil;

final class WalletRoutes {

    private WalletRoutes() {
    }

    static void register(Backend b) {
        b.post("v1/wallets", r -> {
            b.checkPin(r.user, r.obj("pin"));
            JsonObject currency = b.currency(r.num("currency"), r.str("tokenAddress"));
            long walletId = b.nextId();
            String address = r.str("accountName").isEmpty()
                    ? "0x" + CryptoUtil.doubleSha256Hex(r.user.id + ":" + walletId).substring(0, 40) : r.str("accountName");
            JsonObject wallet = new JsonObject();
            wallet.addProperty("walletId", walletId);
            wallet.addProperty("currency", r.num("currency"));
            wallet.addProperty("tokenAddress", r.str("tokenAddress"));
            wallet.addProperty("currencySymbol", Backend.str(currency, "symbol"));
            wallet.addProperty("address", address);
            wallet.addProperty("chainName", Backend.str(currency, "chainName"));
            wallet.addProperty("caip2ChainId", Backend.str(currency, "caip2ChainId"));
            wallet.addProperty("chainId", currency.get("chainId").getAsLong());
            wallet.addProperty("name", r.str("name"));
            wallet.addProperty("parentWalletId", r.num("parentWalletId"));
            wallet.addProperty("type", r.num("type"));
            wallet.addProperty("isPrivate", currency.get("isPrivate").getAsBoolean());
            wallet.addProperty("mapToPublicCurrency", currency.get("mapToPublicType").getAsLong());
            wallet.addProperty("mapToPublicTokenAddress", Backend.str(currency, "mapToPublicTokenAddress"));
            wallet.addProperty("mapToPublicName", Backend.str(currency, "mapToPublicName"));
            wallet.addProperty("walletCode", "W" + walletId);
            wallet.addProperty("isPrivateDisabled", false);
            JsonObject deposit = new JsonObject();
            deposit.addProperty("currency", r.num("currency"));
            deposit.addProperty("tokenAddress", r.str("tokenAddress"));
            deposit.addProperty("mapToPublicCurrency", currency.get("mapToPublicType").getAsLong());
            deposit.addProperty("mapToPublicTokenAddress", Backend.str(currency, "mapToPublicTokenAddress"));
            deposit.addProperty("address", address);
            deposit.addProperty("memo", "");
            JsonArray deposits = new JsonArray();
            deposits.add(deposit);
            wallet.add("depositAddresses", deposits);
            r.user.wallets.add(wallet);
            JsonObject answer = new JsonObject();
            answer.addProperty("walletId", walletId);
            answer.addProperty("pinToken", b.rotatePinToken(r.user));
            return answer;
        });

        b.get("v1/wallets", r -> wallets(r.user.wallets));
    }

    private static JsonObject wallets(Iterable<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject wallet : list) {
            array.add(wallet);
        }
        JsonObject answer = new JsonObject();
        answer.add("wallets", array);
        return answer;
    }
}
