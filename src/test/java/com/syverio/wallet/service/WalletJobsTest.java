/*
 * Drives the wallet service's asynchronous API through whole user flows: listing currencies,
 * creating, renaming and filtering wallets, adding contract tokens and token ids, reading
 * balances, prices, address tags, chain traits, NFT metadata and financial products. Each test
 * signs up first, because the wallet calls are refused with code -2 once signed out. Each call
 * then goes through await, which hands the call a typed Callback and yields its result object, or
 * through errorCode, which yields the numeric code of a call that fails. The shared wallets field
 * is taken afresh before every test. The private helpers at the end wrap the repeated create, list
 * and balance calls and build the fixtures they need.
 */
package com.syverio.wallet.service;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.auth.results.GetUserStateResult;
import com.syverio.wallet.service.auth.results.RegisterReferralCodeResult;
import com.syverio.wallet.service.wallet.AddressTags;
import com.syverio.wallet.service.wallet.Balance;
import com.syverio.wallet.service.wallet.CoinType;
import com.syverio.wallet.service.wallet.BalanceAddress;
import com.syverio.wallet.service.wallet.Currency;
import com.syverio.wallet.service.wallet.FinancialHistory;
import com.syverio.wallet.service.wallet.FinancialProduct;
import com.syverio.wallet.service.wallet.MarketInfo;
import com.syverio.wallet.service.wallet.TokenMeta;
import com.syverio.wallet.service.wallet.TokenUri;
import com.syverio.wallet.service.wallet.Wallet;
import com.syverio.wallet.service.wallet.Wallets;
import com.syverio.wallet.service.wallet.results.AddContractCurrenciesResult;
import com.syverio.wallet.service.wallet.results.CreateWalletResult;
import com.syverio.wallet.service.wallet.results.GetAddressesTagsResult;
import com.syverio.wallet.service.wallet.results.GetBalancesResult;
import com.syverio.wallet.service.wallet.results.GetCurrenciesResult;
import com.syverio.wallet.service.wallet.results.GetCurrencyPriceResult;
import com.syverio.wallet.service.wallet.results.GetCurrencyTraitsResult;
import com.syverio.wallet.service.wallet.results.GetEstimateGasResult;
import com.syverio.wallet.service.wallet.results.GetFinancialBonusResult;
import com.syverio.wallet.service.wallet.results.GetFinancialHistoryResult;
import com.syverio.wallet.service.wallet.results.GetFinancialOrderResult;
import com.syverio.wallet.service.wallet.results.GetFinancialProductsResult;
import com.syverio.wallet.service.wallet.results.GetMarketInfosResult;
import com.syverio.wallet.service.wallet.results.GetMultipleTokenUriResult;
import com.syverio.wallet.service.wallet.results.GetSameCurrencyWalletLimitResult;
import com.syverio.wallet.service.wallet.results.GetSolNftTokensResult;
import com.syverio.wallet.service.wallet.results.GetWalletResult;
import com.syverio.wallet.service.wallet.results.GetWalletUsageResult;
import com.syverio.wallet.service.wallet.results.GetWalletsResult;
import com.syverio.wallet.service.wallet.results.QueryCoinTypeResult;
import com.syverio.wallet.service.wallet.results.RegisterTokenIdsResult;
import com.syverio.wallet.service.wallet.results.RenameWalletResult;
import com.syverio.wallet.service.wallet.results.TokenStandard;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Currencies, wallets, balances, prices, chain look-ups, NFTs and financial products. */
public class WalletJobsTest extends SdkTestBase {

    /**
     * Token contract address that the assertions compare exactly, in lower case, against
     * tokenAddress fields. It also forms the middle part of price and URI keys of the shape
     * currency#token#suffix, such as "60#<address>#USD". A native coin leaves that part empty,
     * which gives "60##USD".
     */
    private static final String USDT = "0xdac17f958d2ee523a2206206994597c13d831ec7";
    /**
     * Contract address that addContractCurrency turns into a wallet whose symbol is SYPASS. It is
     * the token side of the URI and price keys in the NFT tests.
     */
    private static final String NFT = "0x7a3b5c0d9e8f1a2b3c4d5e6f708192a3b4c5d6e7";
    /**
     * CAIP-2 chain id passed to getWalletsByCaip2ChainIds. The assertions expect it to select only
     * the currency 501 wallet.
     */
    private static final String SOLANA = "solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp";

    /**
     * Set before every test and used by all tests and helpers for every service call.
     */
    private Wallets wallets;

    @Before
    public void startWallets() {
        // Runs before each test, so no test depends on a field value left behind by another.
        wallets = Wallets.getInstance();
    }

    /**
     * find needs both the currency number and the exact token address. Native and private entries
     * are looked up with an empty token.
     */
    @Test
    public void currenciesAndCoinType() throws Throwable {
        signUpWithPin();
        Currency[] currencies = await((Callback<GetCurrenciesResult> c) -> wallets.getCurrencies(c)).currencies;
        Currency usdt = find(currencies, 60, USDT);
        assertEquals("USDT", usdt.symbol);
        assertEquals("Tether USD", usdt.name);
        assertEquals(6, usdt.decimals);
        assertEquals(2, usdt.tokenVersion);
        assertEquals("ERC20", usdt.tokenStandard);
        assertEquals(1, usdt.chainId);
        assertEquals("eip155:1", usdt.caip2ChainId);
        assertEquals("Ethereum", usdt.chainName);
        // Currency 99060 is a private entry with no token address of its own. Its mapToPublic
        // fields point back to currency 60 and the USDT contract, which the price test relies on.
        Currency hidden = find(currencies, 99060, "");
        assertEquals("pUSDT", hidden.symbol);
        assertEquals("Private USDT", hidden.name);
        assertTrue(hidden.isPrivate);
        assertEquals("USDT", hidden.mapToPublicName);
        assertEquals(60, hidden.mapToPublicType);
        assertEquals(USDT, hidden.mapToPublicTokenAddress);

        String address = "0xAbCdEf0123456789abcdef0123456789ABCDEF01";
        // The input is padded with spaces and carries an "ethereum:" prefix. trimmedAddress must
        // come back as the bare address with its mixed case kept. The coin items are compared as a
        // set, so their order and any duplicates do not matter.
        QueryCoinTypeResult coins = await((Callback<QueryCoinTypeResult> c) -> wallets.queryCoinType(" ethereum:" + address + " ", c));
        assertEquals(address, coins.trimmedAddress);
        assertEquals(new HashSet<>(Arrays.asList(60L, 194L)), currenciesOf(coins.coinItems));
    }

    @Test
    public void walletListsAndCreateWallet() throws Throwable {
        signUpWithPin();
        // The helper passes the PIN as a plain string. A parent of 0 makes a top-level wallet,
        // reported with type 0 and parentWalletId 0.
        long eth = createWallet(60, "", 0, "Main", null);
        // This call uses the overload that takes a PinSecret instead of the string. Giving eth as
        // parent makes a token wallet, with type 2, that shares the parent's address.
        long usdt = await((Callback<CreateWalletResult> c) -> wallets.createWallet(60, USDT, eth, "Dollars", secret(PIN), null, c)).walletId;
        // Even though eth is passed as parent, the currency 501 wallet is expected to come back
        // top-level: type 3, with parentWalletId 0.
        long relay = createWallet(501, "", eth, "Relay", Collections.singletonMap("relayer", "true"));
        // The index-based checks below assume the list comes back in creation order.
        Wallet[] all = getWallets();
        assertEquals(3, all.length);
        Wallet main = all[0];
        Wallet token = all[1];
        assertEquals(eth, main.walletId);
        assertEquals(0, main.parentWalletId);
        assertEquals(0, main.type);
        // The expected address is lowercase hex with a 0x prefix and exactly 40 digits.
        assertTrue(main.address.matches("0x[0-9a-f]{40}"));
        assertEquals(usdt, token.walletId);
        assertEquals(60, token.currency);
        assertEquals(USDT, token.tokenAddress);
        assertEquals("USDT", token.currencySymbol);
        assertEquals(main.address, token.address);
        assertEquals("Ethereum", token.chainName);
        assertEquals("eip155:1", token.caip2ChainId);
        assertEquals(1, token.chainId);
        assertEquals("Dollars", token.name);
        assertEquals(eth, token.parentWalletId);
        assertEquals(2, token.type);
        // The wallet code is "W" followed by the wallet id; for example, id 12 gives "W12".
        assertEquals("W" + usdt, token.walletCode);
        assertEquals(1, token.depositAddresses.length);
        assertEquals(main.address, token.depositAddresses[0].address);
        assertEquals(USDT, token.depositAddresses[0].tokenAddress);
        assertEquals(60, token.depositAddresses[0].currency);
        assertEquals(relay, all[2].walletId);
        assertEquals(3, all[2].type);
        assertEquals(0, all[2].parentWalletId);

        // The same token wallet is read through getWallet, through the chain-id filter (where it
        // follows Main) and, for the 501 wallet, through the CAIP-2 filter. All must agree field
        // by field with the list entry.
        assertSameWallet(token, await((Callback<GetWalletResult> c) -> wallets.getWallet(usdt, c)).wallet);
        assertSameWallet(token, byChainIds(1)[1]);
        assertSameWallet(all[2], await((Callback<GetWalletsResult> c) -> wallets.getWalletsByCaip2ChainIds(new String[]{SOLANA}, c)).wallets[0]);
        // The legacy read is checked only on the subset of fields asserted here. It does not go
        // through assertSameWallet.
        Wallet legacy = await((Callback<GetWalletResult> c) -> wallets.getWalletLegacy(usdt, c)).wallet;
        assertEquals(usdt, legacy.walletId);
        assertEquals(60, legacy.currency);
        assertEquals(USDT, legacy.tokenAddress);
        assertEquals("USDT", legacy.currencySymbol);
        assertEquals(main.address, legacy.address);
        assertEquals("Dollars", legacy.name);
        assertEquals(eth, legacy.parentWalletId);

        // A daily quota of 10000 USD at 3125 USD an ether.
        GetWalletUsageResult usage = await((Callback<GetWalletUsageResult> c) -> wallets.getWalletUsage(eth, c));
        assertEquals("3.2", usage.dailyTransactionAmountQuota);
        assertEquals("0", usage.dailyTransactionAmountUsage);

        // The limit is 3. Main, Second and Third use it up, and the token wallet on currency 60
        // does not count toward it, since the fourth native wallet is the first one refused.
        int limit = await((Callback<GetSameCurrencyWalletLimitResult> c) -> wallets.getSameCurrencyWalletLimit(c)).walletLimit;
        assertEquals(3, limit);
        createWallet(60, "", 0, "Second", null);
        createWallet(60, "", 0, "Third", null);
        // The PIN string overload is called directly here because the helper would throw on the
        // failure instead of returning the code.
        assertEquals(120, errorCode((Callback<CreateWalletResult> c) -> wallets.createWallet(60, "", 0, "Fourth", PIN, null, c)));
        // The refused creation left nothing behind. The five wallets are Main, Dollars, Relay,
        // Second and Third.
        assertEquals(5, getWallets().length);
    }

    @Test
    public void renameWallet() throws Throwable {
        signUpWithPin();
        long eth = createWallet(60, "", 0, "Main", null);
        // The new name is then read through the list, getWallet and getWalletLegacy, so all three
        // read paths must show it.
        await((Callback<RenameWalletResult> c) -> wallets.renameWallet(eth, "Savings", c));
        assertEquals("Savings", getWallets()[0].name);
        assertEquals("Savings", await((Callback<GetWalletResult> c) -> wallets.getWallet(eth, c)).wallet.name);
        assertEquals("Savings", await((Callback<GetWalletResult> c) -> wallets.getWalletLegacy(eth, c)).wallet.name);
    }

    @Test
    public void contractCurrenciesAndTokenIds() throws Throwable {
        signUpWithPin();
        long eth = createWallet(60, "", 0, "Main", null);
        // Status 0 marks a newly added contract. The wallet id it returns is kept to check that
        // adding the contract again reuses it.
        AddContractCurrenciesResult one = await((Callback<AddContractCurrenciesResult> c) -> wallets.addContractCurrency(60, NFT, PIN, c));
        assertEquals(1, one.successResults.length);
        assertEquals(0, one.successResults[0].status);
        long nft = one.successResults[0].walletId;

        // The currency and address arrays are paired by index. The unknown third address is
        // reported in failResults while the other two still succeed.
        AddContractCurrenciesResult many = await((Callback<AddContractCurrenciesResult> c) -> wallets.addContractCurrencies(
                new long[]{60, 60, 60}, new String[]{USDT, NFT, "0x00000000000000000000000000000000000000aa"}, secret(PIN), c));
        assertEquals(2, many.successResults.length);
        assertEquals(0, many.successResults[0].status);
        // For a contract that was already added, status 1 comes back with the existing wallet id,
        // so no second wallet is made.
        assertEquals(1, many.successResults[1].status);
        assertEquals(nft, many.successResults[1].walletId);
        assertEquals(1, many.failResults.length);
        assertEquals(60, many.failResults[0].currency);
        assertEquals("0x00000000000000000000000000000000000000aa", many.failResults[0].contractAddress);
        assertTrue(many.failResults[0].errorMessage.contains("not found"));
        // Adding USDT again afterwards does not raise the count: the list below still has three
        // wallets.
        await((Callback<AddContractCurrenciesResult> c) -> wallets.addContractCurrency(60, USDT, secret(PIN), c));

        Wallet[] all = getWallets();
        assertEquals(3, all.length);
        assertEquals(nft, all[1].walletId);
        assertEquals("SYPASS", all[1].currencySymbol);
        assertEquals(eth, all[1].parentWalletId);
        // The USDT token wallet shares the parent's address, just like the token wallet in the
        // wallet-list test.
        assertEquals(all[0].address, all[2].address);

        // Registering 7, 9 and then 9, 11 leaves three distinct ids. The repeated 9 is counted
        // once, which is why tokenBalance is "3".
        await((Callback<RegisterTokenIdsResult> c) -> wallets.registerTokenIds(nft, new String[]{"7", "9"}, c));
        await((Callback<RegisterTokenIdsResult> c) -> wallets.registerTokenIds(nft, new String[]{"9", "11"}, c));
        // The balances helper numbers the asked addresses from 1, so get(1) is the only address
        // asked for here.
        Balance balance = balances(false, address(60, NFT, all[0].address)).get(1);
        assertEquals("3", balance.tokenBalance);
        assertEquals("7", balance.tokenIdAmounts[0].tokenId);
        // The order asserted is 7 first and 11 last. With string sorting, "11" would come before
        // "7".
        assertEquals("11", balance.tokenIdAmounts[2].tokenId);
        assertEquals("1", balance.tokenIdAmounts[2].amount);
    }

    @Test
    public void balances() throws Throwable {
        signUpWithPin();
        createWallet(60, "", 0, "Main", null);
        await((Callback<AddContractCurrenciesResult> c) -> wallets.addContractCurrencies(new long[]{60}, new String[]{USDT}, PIN, c));
        String address = getWallets()[0].address;
        // byDefault never sets tokenAddress. Its legacy balance must still equal the native
        // balance of entry 1, as asserted below.
        BalanceAddress byDefault = new BalanceAddress();
        byDefault.currency = 60;
        byDefault.address = address;
        // The entries are keyed 1 to 4 in this order: native, USDT, a Solana address, and the
        // entry with no token.
        BalanceAddress[] asked = {address(60, "", address), address(60, USDT, address), address(501, "", "4Nd1mBQtrMJVYVfKf2PJy9NZUZdTAsp7D4xWLs4gDB4T"), byDefault};
        Map<Integer, Balance> result = balances(false, asked);
        Map<Integer, Balance> legacy = balances(true, asked);
        for (int id = 1; id <= 4; id++) {
            Balance b = result.get(id);
            BigDecimal unconfirmed = new BigDecimal(b.unconfirmedBalance);
            // The unconfirmed amount must be positive, so the ratios below cannot pass by all
            // values being zero.
            assertTrue(unconfirmed.signum() > 0);
            // compareTo is used instead of equals because BigDecimal.equals also compares scale,
            // and "2" would then differ from "2.0". The expected relation is balance = 4 ×
            // unconfirmed; for example, an unconfirmed amount of 0.5 gives a balance of 2.
            assertEquals(0, unconfirmed.multiply(BigDecimal.valueOf(4)).compareTo(new BigDecimal(b.balance)));
            // In the same way, available = 3 × unconfirmed; 0.5 gives 1.5.
            assertEquals(0, unconfirmed.multiply(BigDecimal.valueOf(3)).compareTo(new BigDecimal(b.availableBalance)));
            // The legacy call must return the same strings, character for character, for these
            // three fields.
            assertEquals(b.balance, legacy.get(id).balance);
            assertEquals(b.tokenBalance, legacy.get(id).tokenBalance);
            assertEquals(b.availableBalance, legacy.get(id).availableBalance);
            assertNull(b.tokenIdAmounts);
        }
        // The native entry and the USDT entry on the same address report the same balance. The
        // token amount shows up only in tokenBalance.
        assertEquals(result.get(1).balance, result.get(2).balance);
        assertEquals(result.get(1).balance, legacy.get(4).balance);
        assertArrayEquals(new String[]{USDT}, legacy.get(4).tokens);
        assertFalse(result.get(1).balance.equals(result.get(3).balance));
        assertArrayEquals(new String[]{USDT}, result.get(1).tokens);
        assertEquals("0", result.get(1).tokenBalance);
        assertTrue(new BigDecimal(result.get(2).tokenBalance).signum() > 0);
        // The Solana address has no added contracts. Its tokens field is an empty array, not null.
        assertEquals(0, result.get(3).tokens.length);
    }

    @Test
    public void marketInfosAndPrices() throws Throwable {
        signUpWithPin();
        MarketInfo[] infos = await((Callback<GetMarketInfosResult> c) -> wallets.getMarketInfos(c)).marketInfos;
        assertEquals(3, infos.length);
        MarketInfo btc = infos[0];
        assertEquals(0, btc.currency);
        assertEquals("BTC", btc.symbol);
        assertEquals("62500", btc.price);
        assertEquals("1.25", btc.trend);
        assertEquals("1231250000000", btc.capitalization);
        assertEquals("73.5", btc.dominance);
        assertTrue(btc.queryDate > 0);
        assertTrue(btc.iconUrl.endsWith("/icons/btc.png"));

        Currency[] currencies = await((Callback<GetCurrenciesResult> c) -> wallets.getCurrencies(c)).currencies;
        // Prices are keyed currency#token#fiat. The private currency 99060 is priced under its
        // public mapping, 60 plus USDT, so two currencies times two fiats give four keys.
        Map<String, Double> prices = await((Callback<GetCurrencyPriceResult> c) -> wallets.getCurrencyPrice(
                new Currency[]{find(currencies, 60, ""), find(currencies, 99060, "")}, new String[]{"USD", "EUR"}, null, c)).currencyPrice;
        assertEquals(4, prices.size());
        assertEquals(3125.0, prices.get("60##USD"), 0);
        assertEquals(2875.0, prices.get("60##EUR"), 0);
        assertEquals(1.0002, prices.get("60#" + USDT + "#USD"), 0);
        // The EUR price is derived: EUR per USD is 2875/3125 = 0.92, and 1.0002 × 0.92 = 0.920184.
        // Double arithmetic needs the 1e-9 tolerance.
        assertEquals(0.920184, prices.get("60#" + USDT + "#EUR"), 1e-9);

        long hidden = createWallet(99060, "", 0, "Hidden", null);
        Wallet wallet = await((Callback<GetWalletResult> c) -> wallets.getWallet(hidden, c)).wallet;
        // The Wallet overload prices the hidden wallet under its public key as well. Only EUR is
        // asked for, so the result holds exactly one entry.
        prices = await((Callback<GetCurrencyPriceResult> c) -> wallets.getCurrencyPrice(new Wallet[]{wallet}, new String[]{"EUR"}, null, c)).currencyPrice;
        assertEquals(Collections.singletonMap("60#" + USDT + "#EUR", 0.920184), prices);
    }

    @Test
    public void chainLookUps() throws Throwable {
        signUpWithPin();
        long eth = createWallet(60, "", 0, "Main", null);
        String own = getWallets()[0].address;
        String dead = "0x000000000000000000000000000000000000dead";
        String stranger = "0x1234567890123456789012345678901234567890";
        // The result map is keyed by the exact strings passed in, so each address is looked up
        // unchanged.
        Map<String, AddressTags> tags = await((Callback<GetAddressesTagsResult> c) -> wallets.getAddressesTags(eth,
                new String[]{own, dead, USDT, stranger}, c)).addressTagMap;
        assertTrue(tags.get(own).whiteList);
        assertFalse(tags.get(own).blackList);
        assertArrayEquals(new String[]{"own"}, tags.get(own).tags);
        // The score grows with risk in these results: the wallet's own address scores 0, an
        // unknown address 50, the contract 10 and the blacklisted address 100.
        assertEquals(0, tags.get(own).score);
        assertTrue(tags.get(dead).blackList);
        assertArrayEquals(new String[]{"burn"}, tags.get(dead).tags);
        assertEquals("chainwatch", tags.get(dead).provider);
        assertEquals("burn", tags.get(dead).providers.get("chainwatch"));
        assertEquals(100, tags.get(dead).score);
        assertArrayEquals(new String[]{"contract", "USDT"}, tags.get(USDT).tags);
        // The per-provider value is the tags joined with commas, in the same order as the tags
        // array.
        assertEquals("contract,USDT", tags.get(USDT).providers.get("standin"));
        assertEquals(10, tags.get(USDT).score);
        assertEquals(0, tags.get(stranger).tags.length);
        assertEquals(50, tags.get(stranger).score);

        GetCurrencyTraitsResult sol = await((Callback<GetCurrencyTraitsResult> c) -> wallets.getCurrencyTraits(501, "", 0, "false", c));
        assertEquals("0.000000001", sol.granularity);
        assertEquals("0.00089088", sol.existentialDeposit);
        // The minimum balance is the existential deposit plus one granularity step: 0.00089088 +
        // 0.000000001 = 0.000890881.
        assertEquals("0.000890881", sol.minimumAccountBalance);
        GetCurrencyTraitsResult usdt = await((Callback<GetCurrencyTraitsResult> c) -> wallets.getCurrencyTraits(60, USDT, 0, "", c));
        // The granularity is one unit of the token's last decimal place. With the 6 decimals
        // asserted earlier, that is 10^-6 = 0.000001.
        assertEquals("0.000001", usdt.granularity);
        assertEquals("0", usdt.existentialDeposit);

        // 21000, plus 4 for each of the two zero bytes and 16 for each other byte.
        assertEquals("21040", await((Callback<GetEstimateGasResult> c) -> wallets.getEstimateGas(60, "0x00ff00ab", c)).gasLimit);
    }

    @Test
    public void tokensAndNfts() throws Throwable {
        signUpWithPin();
        long sol = createWallet(501, "", 0, "Sol", null);
        String mint = "7xKXtg2CW87d97TXJSDpbD5jBkheTqA83TZRuJosgAsU";
        // On a Solana wallet, registerTokenIds takes mint addresses rather than numeric token ids.
        await((Callback<RegisterTokenIdsResult> c) -> wallets.registerTokenIds(sol, new String[]{mint}, c));
        TokenMeta[] tokens = await((Callback<GetSolNftTokensResult> c) -> wallets.getSolNftTokens(sol, c)).tokens;
        assertEquals(1, tokens.length);
        assertEquals(mint, tokens[0].tokenAddress);
        // The expected name is "Solana NFT " followed by the first six characters of the mint
        // address.
        assertEquals("Solana NFT 7xKXtg", tokens[0].name);
        assertEquals("SOLNFT", tokens[0].symbol);
        assertTrue(tokens[0].uri.endsWith("/nft/501/" + mint + ".json"));
        assertEquals(0, tokens[0].decimals);
        assertEquals("1", tokens[0].supply);
        assertEquals(TokenStandard.SPL, tokens[0].tokenStandard);
        assertEquals("1", tokens[0].balance);

        // Contracts and ids are paired by index: NFT with 42, USDT with 1. Only the NFT pair gets
        // an entry. The USDT pair is left out rather than returned with an error.
        Map<String, TokenUri> uris = await((Callback<GetMultipleTokenUriResult> c) -> wallets.getMultipleTokenUri(60,
                new String[]{NFT, USDT}, new String[]{"42", "1"}, c)).tokenUriMap;
        assertEquals(Collections.singleton("60#" + NFT + "#42"), uris.keySet());
        TokenUri uri = uris.get("60#" + NFT + "#42");
        assertTrue(uri.tokenUri.endsWith("/nft/60/" + NFT + "/42.json"));
        assertTrue(uri.image.endsWith("/nft/60/" + NFT + "/42.png"));
        assertEquals("SYPASS #42", uri.name);
        assertEquals("SyverioPass token 42", uri.description);
        // An entry that succeeded carries an empty error message, not null.
        assertEquals("", uri.errorMessage);
    }

    @Test
    public void financialProducts() throws Throwable {
        signUpAndIn();
        // The first account's referral code is saved here. It is registered for the account that
        // is active after signUpWithPin, and it later appears as the bonus sender.
        String referrer = await((Callback<GetUserStateResult> c) -> auth.getUserState(c)).userState.userReferralCode;
        signUpWithPin();
        await((Callback<RegisterReferralCodeResult> c) -> auth.registerReferralCode(referrer, c));

        // The int array chooses which lists are filled. With {1, 2} the fixed list comes back
        // empty; with {3, 0} the fixed and campaign lists are filled.
        GetFinancialProductsResult products = await((Callback<GetFinancialProductsResult> c) -> wallets.getFinancialProducts(new int[]{1, 2}, c));
        assertEquals(3, products.userDeposits.length);
        assertEquals(0, products.fixedDeposits.length);
        assertEquals(1, products.demandDeposits.length);
        FinancialProduct flex = products.demandDeposits[0];
        assertEquals("fp-usdt-flex", flex.uuid);
        assertEquals(FinancialProduct.Kind.Demand, flex.kind);
        assertEquals(60, flex.publicCurrency);
        assertEquals(USDT, flex.publicTokenAddress);
        assertEquals("USDT", flex.publicName);
        assertEquals("USDT flexible", flex.title.en);
        assertEquals("USDT 活期", flex.title.tw);
        assertEquals("12.5", flex.userReward);
        assertEquals("250", flex.userDeposit);
        // The totals add reward to deposit: 250 + 12.5 = 262.5 for the user, and 9900 + 495 =
        // 10395 across all users.
        assertEquals("262.5", flex.userTotal);
        assertEquals("0", flex.userWaitToWithdraw);
        assertEquals("495", flex.allReward);
        assertEquals("9900", flex.allDeposit);
        assertEquals("10395", flex.allTotal);
        assertEquals(42, flex.userCount);
        // The share is 250 / 9900 ≈ 2.525 percent, given with two decimals as 2.53.
        assertEquals("2.53", flex.userPercent);
        assertEquals(1000, flex.maxUsers);
        assertEquals("10", flex.minDeposit);
        assertEquals("100000", flex.maxDeposit);
        assertEquals("0.05", flex.rate);
        // ratePercent is the rate times 100 (0.05 gives 5). The rewards match the rate: 250 × 0.05
        // = 12.5 and 9900 × 0.05 = 495.
        assertEquals("5", flex.ratePercent);
        assertEquals(USDT, flex.tokenAddress);
        assertTrue(flex.isCanWithdraw && flex.isCanWithdrawReward && flex.isCanDeposit && !flex.isNeedApprove);
        // isCanEarlyWithdraw is a nullable Boolean. It is null in the product list, but the
        // history's product map below gives Boolean.FALSE for the same product.
        assertNull(flex.isCanEarlyWithdraw);
        assertEquals(1704153600, flex.rewardTimestamp);
        GetFinancialProductsResult all = await((Callback<GetFinancialProductsResult> c) -> wallets.getFinancialProducts(new int[]{3, 0}, c));
        assertEquals(1, all.fixedDeposits.length);
        assertEquals(1, all.campaign.length);

        GetFinancialHistoryResult first = await((Callback<GetFinancialHistoryResult> c) -> wallets.getFinancialHistory(1, null, c));
        assertEquals(FinancialProduct.ListKind.UserDeposits, first.kind);
        assertEquals(2, first.histories.length);
        // On the first page there is no previous page, shown as "", and the next page is "2". That
        // string is passed back as-is to read the following page.
        assertEquals("", first.prevPage);
        assertEquals("2", first.nextPage);
        assertEquals(new HashSet<>(Arrays.asList("fp-usdt-flex", "fp-eth-90d")), first.products.keySet());
        assertEquals(Boolean.FALSE, first.products.get("fp-usdt-flex").isCanEarlyWithdraw);
        assertEquals("40", first.products.get("fp-eth-90d").allDeposit);
        FinancialHistory eth = first.histories[1];
        assertEquals("fp-eth-90d", eth.productUuid);
        assertEquals("fh-ord-1002", eth.uuid);
        assertEquals("ord-1002", eth.orderId);
        assertEquals(FinancialHistory.Status.Earning, eth.status);
        assertEquals("0.12", eth.userReward);
        // The total is deposit plus reward: 1.5 + 0.12 = 1.62.
        assertEquals("1.62", eth.userTotal);
        assertTrue(eth.isNeedApprove && eth.isCanEarlyWithdraw && !eth.isCanWithdraw);
        // The first history entry has no end time, reported as 0. The finished entry on the next
        // page has a real timestamp.
        assertEquals(0, first.histories[0].endTimestamp);

        GetFinancialHistoryResult last = await((Callback<GetFinancialHistoryResult> c) -> wallets.getFinancialHistory(first.nextPage, "1", c));
        // On this last page the previous page comes back as "0", not the empty string used on the
        // first page.
        assertEquals("0", last.prevPage);
        FinancialHistory btc = last.histories[0];
        assertEquals(FinancialHistory.Status.Finished, btc.status);
        assertEquals("0.056", btc.userWaitToWithdraw);
        assertEquals(1735689600, btc.endTimestamp);
        assertFalse(btc.isCanDeposit);

        GetFinancialOrderResult order = await((Callback<GetFinancialOrderResult> c) -> wallets.getFinancialOrder("ord-1002", "", c));
        assertEquals("fp-eth-90d", order.productUuid);
        assertEquals("fh-ord-1002", order.uuid);
        assertEquals(FinancialProduct.Kind.Fixed, order.kind);
        assertEquals("1.5", order.userDeposit);
        assertEquals("0.06", order.earlyReward);
        // The early-exit figures follow the same sum: 1.5 + 0.06 = 1.56.
        assertEquals("1.56", order.earlyTotal);
        // Pairing the order id with a different product's uuid fails with code 404. The empty uuid
        // above is accepted.
        assertEquals(404, errorCode((Callback<GetFinancialOrderResult> c) -> wallets.getFinancialOrder("ord-1002", "fp-usdt-flex", c)));

        GetFinancialBonusResult bonus = await((Callback<GetFinancialBonusResult> c) -> wallets.getFinancialBonusList(c));
        assertEquals(1, bonus.bonusList.length);
        assertEquals(60, bonus.bonusList[0].currency);
        assertEquals(USDT, bonus.bonusList[0].tokenAddress);
        assertEquals("USDT", bonus.bonusList[0].publicName);
        assertEquals("5", bonus.bonusList[0].rewards[0].amount);
        assertEquals(referrer, bonus.bonusList[0].rewards[0].fromUserCode);
    }

    @Test
    public void contractCurrenciesRefuseBadArguments() throws Throwable {
        signUpWithPin();
        createWallet(60, "", 0, "Main", null);
        // Currency and address arrays of different lengths are refused with code 112, whichever
        // array is longer and whichever PIN overload is used.
        assertEquals(112, errorCode((Callback<AddContractCurrenciesResult> c) -> wallets.addContractCurrencies(new long[]{60, 60}, new String[]{USDT}, PIN, c)));
        assertEquals(112, errorCode((Callback<AddContractCurrenciesResult> c) -> wallets.addContractCurrencies(new long[]{60}, new String[]{USDT, NFT}, secret(PIN), c)));
        // The cast picks the String overload. A null PIN is refused with code -3.
        assertEquals(-3, errorCode((Callback<AddContractCurrenciesResult> c) -> wallets.addContractCurrency(60, USDT, (String) null, c)));

        // A secret already read yields no PIN: one error, -5.
        PinSecret used = secret(PIN);
        // Creating this wallet uses up the secret, so the add below finds no PIN in it.
        createWallet(60, "", 0, "Second", null, used);
        // The one-element array lets the anonymous callback count onError calls, since a local int
        // cannot be changed from inside it.
        int[] errors = new int[1];
        Answer<AddContractCurrenciesResult> answer = new Answer<>();
        wallets.addContractCurrency(60, USDT, used, new Callback<AddContractCurrenciesResult>() {
            @Override
            public void onResult(AddContractCurrenciesResult result) {
                answer.onResult(result);
            }

            @Override
            public void onError(Throwable error) {
                errors[0]++;
                answer.onError(error);
            }
        });
        answer.waitFor();
        // idle runs after the first answer has arrived, so a second, late onError call would still
        // be counted before the assertion.
        idle();
        assertEquals(-5, ((com.syverio.wallet.service.api.Error) answer.error).getCode());
        assertEquals(1, errors[0]);
        // The refused add created no wallet; only Main and Second remain.
        assertEquals(2, getWallets().length);
    }

    @Test
    public void callsWhileSignedOutAreRefused() throws Throwable {
        signUpWithPin();
        auth.signOut();
        // All three calls are refused with -2 after signOut, even though no wallet was ever
        // created.
        assertEquals(-2, errorCode((Callback<GetWalletsResult> c) -> wallets.getWallets(c)));
        assertEquals(-2, errorCode((Callback<CreateWalletResult> c) -> wallets.createWallet(60, "", 0, "Main", PIN, null, c)));
        assertEquals(-2, errorCode((Callback<AddContractCurrenciesResult> c) -> wallets.addContractCurrency(60, USDT, PIN, c)));
    }

    @Test
    public void zeroPricesAreDerivedFromTheCallersRates() throws Throwable {
        signUpWithPin();
        Currency[] currencies = await((Callback<GetCurrenciesResult> c) -> wallets.getCurrencies(c)).currencies;
        Map<String, Map<String, Double>> rates = new HashMap<>();
        rates.put("TWD", Collections.singletonMap("USD", 31.5));
        // The outer key is a fiat and the inner map gives that fiat's rate against another fiat,
        // or a price keyed as currency#token# with no fiat. Here TWD per USD is 31.5, and the NFT
        // costs 2.0 USD.
        rates.put("USD", Collections.singletonMap("60#" + NFT + "#", 2.0));
        Map<String, Double> prices = await((Callback<GetCurrencyPriceResult> c) -> wallets.getCurrencyPrice(
                new Currency[]{find(currencies, 60, USDT), find(currencies, 60, NFT)}, new String[]{"USD", "TWD", "EUR"}, rates, c)).currencyPrice;
        // USDT: 1.0002 USD × 31.5 = 31.5063 TWD; the NFT has no price: its USD price is the
        // caller's, and its TWD price is derived from that.
        assertEquals(31.5063, prices.get("60#" + USDT + "#TWD"), 1e-9);
        assertEquals(1.0002, prices.get("60#" + USDT + "#USD"), 0);
        assertEquals(2.0, prices.get("60#" + NFT + "#USD"), 0);
        // 2.0 USD × 31.5 = 63.0 TWD.
        assertEquals(63.0, prices.get("60#" + NFT + "#TWD"), 1e-9);
        // No EUR rate was supplied, so the NFT's EUR price stays 0.0. It still appears in the map.
        assertEquals(0.0, prices.get("60#" + NFT + "#EUR"), 0);
        // Every currency gets an entry for every fiat asked, zeros included: 2 × 3 = 6.
        assertEquals(6, prices.size());
    }

    @Test
    public void walletListsFilterByChain() throws Throwable {
        signUpWithPin();
        long eth = createWallet(60, "", 0, "Main", null);
        long usdt = createWallet(60, USDT, eth, "Dollars", null);
        long btc = createWallet(0, "", 0, "Coins", null);
        long sol = createWallet(501, "", 0, "Sol", null);
        assertArrayEquals(new long[]{eth, usdt}, ids(byChainIds(1)));
        // Chain id 0 matches both the currency 0 wallet and the currency 501 wallet.
        assertArrayEquals(new long[]{btc, sol}, ids(byChainIds(0)));
        // Asking for several chain ids returns the union of their wallets.
        assertArrayEquals(new long[]{eth, usdt, btc, sol}, ids(byChainIds(1, 0)));
        assertArrayEquals(new long[]{sol}, ids(await((Callback<GetWalletsResult> c) -> wallets.getWalletsByCaip2ChainIds(new String[]{SOLANA}, c)).wallets));
        // A chain id with no wallets yields an empty array, not null.
        assertEquals(0, byChainIds(56).length);
    }

    // ---- helpers ----

    private long createWallet(long currency, String token, long parent, String name, Map<String, String> options) throws Throwable {
        // Declares Throwable because await does. A failed creation throws here instead of
        // returning a code.
        return await((Callback<CreateWalletResult> c) -> wallets.createWallet(currency, token, parent, name, PIN, options, c)).walletId;
    }

    /**
     * This overload takes a PinSecret and drops the result. The caller uses it only to use up that
     * secret.
     */
    private void createWallet(long currency, String token, long parent, String name, Map<String, String> options, PinSecret secret) throws Throwable {
        await((Callback<CreateWalletResult> c) -> wallets.createWallet(currency, token, parent, name, secret, options, c));
    }

    private Wallet[] getWallets() throws Throwable {
        return await((Callback<GetWalletsResult> c) -> wallets.getWallets(c)).wallets;
    }

    /**
     * Varargs lets one call ask for one chain id or several.
     */
    private Wallet[] byChainIds(long... chainIds) throws Throwable {
        return await((Callback<GetWalletsResult> c) -> wallets.getWalletsByChainIds(chainIds, c)).wallets;
    }

    /**
     * Numbers the asked addresses 1, 2, 3 and so on in argument order. The returned map is read
     * back with those same keys, and the flag picks the legacy call.
     */
    private Map<Integer, Balance> balances(boolean legacy, BalanceAddress... asked) throws Throwable {
        Map<Integer, BalanceAddress> map = new HashMap<>();
        for (int i = 0; i < asked.length; i++) {
            map.put(i + 1, asked[i]);
        }
        return await((Callback<GetBalancesResult> c) -> {
            if (legacy) {
                wallets.getBalancesLegacy(map, c);
            } else {
                wallets.getBalances(map, c);
            }
        }).balances;
    }

    /**
     * Builds one balance request. Passing "" as the token asks for the native coin.
     */
    private static BalanceAddress address(long currency, String token, String address) {
        BalanceAddress a = new BalanceAddress();
        a.currency = currency;
        a.tokenAddress = token;
        a.address = address;
        return a;
    }

    /**
     * Matches the token address with equals, so case matters and native entries need "". If
     * nothing matches, it fails the test with an AssertionError that names the currency and token.
     */
    private static Currency find(Currency[] currencies, long currency, String token) {
        for (Currency c : currencies) {
            if (c.currency == currency && c.tokenAddress.equals(token)) {
                return c;
            }
        }
        throw new AssertionError("No currency " + currency + "/" + token);
    }

    /**
     * Collects the currency numbers into a set, so order and duplicates are dropped for the
     * comparison.
     */
    private static HashSet<Long> currenciesOf(CoinType[] coins) {
        HashSet<Long> set = new HashSet<>();
        for (CoinType coin : coins) {
            set.add(coin.currency);
        }
        return set;
    }

    /**
     * Keeps the list order, so assertArrayEquals also checks the order of the wallets.
     */
    private static long[] ids(Wallet[] list) {
        long[] ids = new long[list.length];
        for (int i = 0; i < list.length; i++) {
            ids[i] = list[i].walletId;
        }
        return ids;
    }

    /**
     * Compares every field that the list and the single-wallet reads share. Only the first deposit
     * address is compared, so both wallets must have at least one.
     */
    private static void assertSameWallet(Wallet expected, Wallet actual) {
        assertEquals(expected.walletId, actual.walletId);
        assertEquals(expected.currency, actual.currency);
        assertEquals(expected.tokenAddress, actual.tokenAddress);
        assertEquals(expected.currencySymbol, actual.currencySymbol);
        assertEquals(expected.address, actual.address);
        assertEquals(expected.chainName, actual.chainName);
        assertEquals(expected.caip2ChainId, actual.caip2ChainId);
        assertEquals(expected.chainId, actual.chainId);
        assertEquals(expected.name, actual.name);
        assertEquals(expected.parentWalletId, actual.parentWalletId);
        assertEquals(expected.type, actual.type);
        assertEquals(expected.isPrivate, actual.isPrivate);
        assertEquals(expected.mapToPublicCurrency, actual.mapToPublicCurrency);
        assertEquals(expected.mapToPublicTokenAddress, actual.mapToPublicTokenAddress);
        assertEquals(expected.mapToPublicName, actual.mapToPublicName);
        assertEquals(expected.walletCode, actual.walletCode);
        assertEquals(expected.isPrivateDisabled, actual.isPrivateDisabled);
        assertEquals(expected.depositAddresses[0].address, actual.depositAddresses[0].address);
        assertEquals(expected.depositAddresses[0].mapToPublicCurrency, actual.depositAddresses[0].mapToPublicCurrency);
        assertEquals(expected.depositAddresses[0].memo, actual.depositAddresses[0].memo);
    }
}
