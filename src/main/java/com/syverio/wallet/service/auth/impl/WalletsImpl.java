/*
 * Implements the wallet service on a Retrofit WalletApi. Each public method returns early unless
 * AuthImpl reports a signed-in user (a few calls skip that check), fills a request object and
 * enqueues it. An ApiCallback subclass then copies the response fields into the public result type
 * and passes it to the caller's callback. Spending and signing calls carry a PinPayload from
 * buildPinPayload or buildSecureTokenPayload, optionally with an SMS code or a biometric signature
 * obtained through getSignedActionToken. Calls whose success returns a new pinToken first check
 * AuthImpl.checkNotLocked, hold PinLockManager from enqueue until the reply, and write that token
 * back into AuthImpl. Helper methods turn null response arrays and maps into empty arrays, empty
 * maps or default objects.
 */
package com.syverio.wallet.service.auth.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.syverio.wallet.service.WalletSdk;
import com.syverio.wallet.service.impl.model.ActionTokenResponse;
import com.syverio.wallet.service.impl.model.ApiHistoryRequest;
import com.syverio.wallet.service.impl.model.FinancialOrderResponse;
import com.syverio.wallet.service.impl.model.PinPayload;
import com.syverio.wallet.service.impl.model.RegisterPubkeyRequest;
import com.syverio.wallet.service.impl.model.RegisterPubkeyResponse;
import com.syverio.wallet.service.impl.model.SignMessageRequest;
import com.syverio.wallet.service.impl.model.SignTransactionRequest;
import com.syverio.wallet.service.impl.model.SignTypedDataRequest;
import com.syverio.wallet.service.impl.model.TenderTransactionsRequest;
import com.syverio.wallet.service.impl.model.TransactionOptions;
import com.syverio.wallet.service.impl.model.UpdateDeviceInfoRequest;
import com.syverio.wallet.service.impl.model.UpdateDeviceInfoResponse;
import com.syverio.wallet.service.impl.model.WalletConnectTxRequest;
import com.syverio.wallet.service.impl.model.WalletLimitResponse;
import com.syverio.wallet.service.impl.remote.ActionTokenRequest;
import com.syverio.wallet.service.impl.remote.AddContractCurrenciesRequest;
import com.syverio.wallet.service.impl.remote.AddContractCurrenciesResponse;
import com.syverio.wallet.service.impl.remote.AddressesTagsRequest;
import com.syverio.wallet.service.impl.remote.AddressesTagsResponse;
import com.syverio.wallet.service.impl.remote.ApiHistoryResponse;
import com.syverio.wallet.service.impl.remote.BalancesRequest;
import com.syverio.wallet.service.impl.remote.BalancesResponse;
import com.syverio.wallet.service.impl.remote.CallAbiFunctionOptionsRequest;
import com.syverio.wallet.service.impl.remote.CallAbiFunctionRequest;
import com.syverio.wallet.service.impl.remote.CallAbiFunctionResponse;
import com.syverio.wallet.service.impl.remote.CancelWalletConnectTransactionRequest;
import com.syverio.wallet.service.impl.remote.ClearSecureTokenResponse;
import com.syverio.wallet.service.impl.remote.ContractCurrency;
import com.syverio.wallet.service.impl.remote.CreateTransactionRequest;
import com.syverio.wallet.service.impl.remote.CreateTransactionResponse;
import com.syverio.wallet.service.impl.remote.CreateWalletRequest;
import com.syverio.wallet.service.impl.remote.CreateWalletResponse;
import com.syverio.wallet.service.impl.remote.CurrenciesResponse;
import com.syverio.wallet.service.impl.remote.CurrencyPriceRequest;
import com.syverio.wallet.service.impl.remote.CurrencyPriceResponse;
import com.syverio.wallet.service.impl.remote.CurrencyTraitsRequest;
import com.syverio.wallet.service.impl.remote.CurrencyTraitsResponse;
import com.syverio.wallet.service.impl.remote.EosRamPriceResponse;
import com.syverio.wallet.service.impl.remote.EosResourceStateResponse;
import com.syverio.wallet.service.impl.remote.EstimateGasRequest;
import com.syverio.wallet.service.impl.remote.EstimateGasResponse;
import com.syverio.wallet.service.impl.remote.EstimateTransactionRequest;
import com.syverio.wallet.service.impl.remote.EstimateTransactionResponse;
import com.syverio.wallet.service.impl.remote.FinancialBonusResponse;
import com.syverio.wallet.service.impl.remote.FinancialHistoryResponse;
import com.syverio.wallet.service.impl.remote.FinancialProductInfo;
import com.syverio.wallet.service.impl.remote.FinancialProductsResponse;
import com.syverio.wallet.service.impl.remote.HistoryResponse;
import com.syverio.wallet.service.impl.remote.I18nText;
import com.syverio.wallet.service.impl.remote.MarketInfoItem;
import com.syverio.wallet.service.impl.remote.MarketInfosResponse;
import com.syverio.wallet.service.impl.remote.NonceResponse;
import com.syverio.wallet.service.impl.remote.QueryCoinTypeRequest;
import com.syverio.wallet.service.impl.remote.QueryCoinTypeResponse;
import com.syverio.wallet.service.impl.remote.RegisterTokenIdsRequest;
import com.syverio.wallet.service.impl.remote.RegisterTokenIdsResponse;
import com.syverio.wallet.service.impl.remote.RenameWalletRequest;
import com.syverio.wallet.service.impl.remote.RenameWalletResponse;
import com.syverio.wallet.service.impl.remote.ReplaceTransactionRequest;
import com.syverio.wallet.service.impl.remote.ReplaceTransactionResponse;
import com.syverio.wallet.service.impl.remote.SecureTokenRequest;
import com.syverio.wallet.service.impl.remote.SecureTokenResponse;
import com.syverio.wallet.service.impl.remote.SendSignedTxResponse;
import com.syverio.wallet.service.impl.remote.SignMessageResponse;
import com.syverio.wallet.service.impl.remote.SignRawTxRequest;
import com.syverio.wallet.service.impl.remote.SignedRawTxResponse;
import com.syverio.wallet.service.impl.remote.SignedTxRequest;
import com.syverio.wallet.service.impl.remote.SmsCodeRequest;
import com.syverio.wallet.service.impl.remote.SolNftTokensResponse;
import com.syverio.wallet.service.impl.remote.SolTokenAccountRequest;
import com.syverio.wallet.service.impl.remote.SolTokenAccountResponse;
import com.syverio.wallet.service.impl.remote.SupportedChainsResponse;
import com.syverio.wallet.service.impl.remote.TenderTransactionRequest;
import com.syverio.wallet.service.impl.remote.TenderTransactionResponse;
import com.syverio.wallet.service.impl.remote.TenderTransactionsResponse;
import com.syverio.wallet.service.impl.remote.TokenMetaInfo;
import com.syverio.wallet.service.impl.remote.TokenUriRequest;
import com.syverio.wallet.service.impl.remote.TokenUriResponse;
import com.syverio.wallet.service.impl.remote.TransactionExplainInfo;
import com.syverio.wallet.service.impl.remote.TransactionFeeResponse;
import com.syverio.wallet.service.impl.remote.TransactionInfoRequest;
import com.syverio.wallet.service.impl.remote.TransactionInfoResponse;
import com.syverio.wallet.service.impl.remote.TransactionsInfoRequest;
import com.syverio.wallet.service.impl.remote.TransactionsInfoResponse;
import com.syverio.wallet.service.impl.remote.ValidateEosAccountResponse;
import com.syverio.wallet.service.impl.remote.WalletApi;
import com.syverio.wallet.service.impl.remote.WalletConnectSignedTxResponse;
import com.syverio.wallet.service.impl.remote.WalletConnectSyncResponse;
import com.syverio.wallet.service.impl.remote.WalletConnectUnsignedDataResponse;
import com.syverio.wallet.service.impl.remote.WalletLegacyResponse;
import com.syverio.wallet.service.impl.remote.WalletUsageResponse;
import com.syverio.wallet.service.impl.remote.WalletsRequest;
import com.syverio.wallet.service.impl.remote.WalletsResponse;
import com.syverio.wallet.service.impl.util.AbiUtil;
import com.syverio.wallet.service.util.CryptoUtil;
import com.syverio.wallet.service.util.SyverioLog;
import com.syverio.wallet.service.util.MainThread;
import com.syverio.wallet.service.util.Totp;
import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.api.Error;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.auth.results.BiometricsType;
import com.syverio.wallet.service.auth.results.GetActionTokenResult;
import com.syverio.wallet.service.auth.results.GetSignedActionTokenResult;
import com.syverio.wallet.service.auth.results.OtpType;
import com.syverio.wallet.service.auth.results.RegisterPubkeyResult;
import com.syverio.wallet.service.auth.results.UpdateDeviceInfoResult;
import com.syverio.wallet.service.view.CreateSignatureCallback;
import com.syverio.wallet.service.wallet.AddressTags;
import com.syverio.wallet.service.wallet.ApiHistoryItem;
import com.syverio.wallet.service.wallet.Balance;
import com.syverio.wallet.service.wallet.BalanceAddress;
import com.syverio.wallet.service.wallet.ChainInfo;
import com.syverio.wallet.service.wallet.CoinType;
import com.syverio.wallet.service.wallet.Currency;
import com.syverio.wallet.service.wallet.DepositAddress;
import com.syverio.wallet.service.wallet.EosResourceTransactionType;
import com.syverio.wallet.service.wallet.FinancialBonus;
import com.syverio.wallet.service.wallet.FinancialHistory;
import com.syverio.wallet.service.wallet.FinancialProduct;
import com.syverio.wallet.service.wallet.FinancialReward;
import com.syverio.wallet.service.wallet.I18nStr;
import com.syverio.wallet.service.wallet.MarketInfo;
import com.syverio.wallet.service.wallet.TenderTransactionItem;
import com.syverio.wallet.service.wallet.TokenIdAmount;
import com.syverio.wallet.service.wallet.TokenMeta;
import com.syverio.wallet.service.wallet.TokenUri;
import com.syverio.wallet.service.wallet.Transaction;
import com.syverio.wallet.service.wallet.TransactionExplain;
import com.syverio.wallet.service.wallet.Wallet;
import com.syverio.wallet.service.wallet.Wallets;
import com.syverio.wallet.service.wallet.results.AddContractCurrenciesResult;
import com.syverio.wallet.service.wallet.results.AddTenderTransactionResult;
import com.syverio.wallet.service.wallet.results.CallAbiFunctionResult;
import com.syverio.wallet.service.wallet.results.ClearSecureTokenResult;
import com.syverio.wallet.service.wallet.results.CreateTransactionResult;
import com.syverio.wallet.service.wallet.results.CreateWalletResult;
import com.syverio.wallet.service.wallet.results.CryptoCurrencyInfoReq;
import com.syverio.wallet.service.wallet.results.CurrencyFailResult;
import com.syverio.wallet.service.wallet.results.EstimateTransactionResult;
import com.syverio.wallet.service.wallet.results.ExchangeCurrency;
import com.syverio.wallet.service.wallet.results.GetAddressesTagsResult;
import com.syverio.wallet.service.wallet.results.GetApiHistoryResult;
import com.syverio.wallet.service.wallet.results.GetBalancesResult;
import com.syverio.wallet.service.wallet.results.GetCurrenciesResult;
import com.syverio.wallet.service.wallet.results.GetCurrencyPriceResult;
import com.syverio.wallet.service.wallet.results.GetCurrencyTraitsResult;
import com.syverio.wallet.service.wallet.results.GetEosRamPriceResult;
import com.syverio.wallet.service.wallet.results.GetEosResourcesStateResult;
import com.syverio.wallet.service.wallet.results.GetEstimateGasResult;
import com.syverio.wallet.service.wallet.results.GetFinancialBonusResult;
import com.syverio.wallet.service.wallet.results.GetFinancialHistoryResult;
import com.syverio.wallet.service.wallet.results.GetFinancialOrderResult;
import com.syverio.wallet.service.wallet.results.GetFinancialProductsResult;
import com.syverio.wallet.service.wallet.results.GetHistoryResult;
import com.syverio.wallet.service.wallet.results.GetMarketInfosResult;
import com.syverio.wallet.service.wallet.results.GetMultipleTokenUriResult;
import com.syverio.wallet.service.wallet.results.GetNonceResult;
import com.syverio.wallet.service.wallet.results.GetSameCurrencyWalletLimitResult;
import com.syverio.wallet.service.wallet.results.GetSolNftTokensResult;
import com.syverio.wallet.service.wallet.results.GetTenderTransactionsResult;
import com.syverio.wallet.service.wallet.results.GetTransactionFeeResult;
import com.syverio.wallet.service.wallet.results.GetTransactionInfoResult;
import com.syverio.wallet.service.wallet.results.GetTransactionsInfoResult;
import com.syverio.wallet.service.wallet.results.GetWalletConnectSignedTxResult;
import com.syverio.wallet.service.wallet.results.GetWalletConnectUnsignedDataResult;
import com.syverio.wallet.service.wallet.results.GetWalletResult;
import com.syverio.wallet.service.wallet.results.GetWalletUsageResult;
import com.syverio.wallet.service.wallet.results.GetWalletsResult;
import com.syverio.wallet.service.wallet.results.QueryCoinTypeResult;
import com.syverio.wallet.service.wallet.results.RegisterTokenIdsResult;
import com.syverio.wallet.service.wallet.results.RenameWalletResult;
import com.syverio.wallet.service.wallet.results.ReplaceTransactionResult;
import com.syverio.wallet.service.wallet.results.RequestSecureTokenResult;
import com.syverio.wallet.service.wallet.results.SendSignedTxResult;
import com.syverio.wallet.service.wallet.results.SetSolTokenAccountTransactionResult;
import com.syverio.wallet.service.wallet.results.SignMessageResult;
import com.syverio.wallet.service.wallet.results.SignedRawTxResult;
import com.syverio.wallet.service.wallet.results.TokenStandard;
import com.syverio.wallet.service.wallet.results.ValidateEosAccountResult;
import com.syverio.wallet.service.wallet.results.WalletConnectGetSupportedChainResult;
import com.syverio.wallet.service.wallet.results.WalletConnectSyncResult;
import com.syverio.wallet.service.wallet.results.WalletIdStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Public overloads come in families, one per operation: a plaintext-PIN form, a PinSecret form, an
 * Sms form that adds a phone and SMS code, and a Bio form that waits for a biometric signature,
 * some with PIN-less secure-token forms. Each family ends in one private method that builds and
 * sends the request, so locking, pin-token handling and result mapping for that operation live in
 * one place. The PinSecret forms cast to PinSecretImpl, so only that implementation is accepted.
 */
public final class WalletsImpl extends Wallets {

    /**
     * One Retrofit proxy, created from the shared RetrofitProvider when the instance is built.
     * Every request in this class goes through it, and every call is enqueued, so results always
     * arrive later in an ApiCallback and never on the calling stack.
     */
    private final WalletApi api = RetrofitProvider.getRetrofit().create(WalletApi.class);
    /**
     * Shared error instance returned by validateRamAmount when an EOS RAM buy or sell names fewer
     * than 1000 bytes; code 10301 lets callers tell this case apart from other failures.
     */
    private static final Error MIN_RAM_AMOUNT_ERROR = new ApiErrorImpl("Min RAM operation amount is 1000", 10301);

    /**
     * Guard used before any biometric work. When BiometricUtil finds no usable sensor for the
     * SDK-wide context, it posts biometricUnsupportedError through MainThread and returns false,
     * and the caller must return at once; true means the caller may go on to create or use the
     * key.
     */
    boolean checkBiometric(Callback callback) {
        if (!BiometricUtil.isSensorAvailable(WalletSdk.getContext())) {
            MainThread.postError(callback, ErrorCodes.biometricUnsupportedError);
            return false;
        }
        return true;
    }

    /**
     * Gives the alias under which BiometricUtil creates, looks up and signs with the biometric
     * key. registerPubkey, isBioKeyExist and getSignedActionToken all derive it here, so changing
     * the format makes keys created under the old format unreachable through these methods.
     */
    protected String getKeyAlias() {
        // Read on every call, so the alias follows whichever user AuthImpl currently holds; a null
        // id is printed by %d as the text null.
        Long userId = AuthImpl.getInstance().getUserId();
        // The alias is "SYVERIOWallet:<package>:<userId>", for example
        // "SYVERIOWallet:com.example.app:42", giving one biometric key per app and user.
        // Locale.ENGLISH keeps the digits ASCII.
        return String.format(Locale.ENGLISH, "%s:%s:%d",
                "SYVERIOWallet",
                WalletSdk.getContext().getPackageName(),
                userId);
    }

    /**
     * Fetches the currency catalogue and converts each item into a Currency. When the server's
     * currency list is null, result.currencies is not assigned here and keeps
     * GetCurrenciesResult's own default.
     */
    @Override
    public void getCurrencies(final Callback<GetCurrenciesResult> callback) {
        // Not signed in: stop before any request is built.
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        api.getCurrencies().enqueue(new ApiCallback<CurrenciesResponse, GetCurrenciesResult>(callback) {
            @Override
            protected void onSuccess(CurrenciesResponse response) {
                // The result object is created even for an empty response, so the callback always
                // receives a non-null result on success.
                GetCurrenciesResult result = new GetCurrenciesResult();
                if (response.currencies != null) {
                    List<Currency> currencies = new ArrayList<>();
                    for (CurrenciesResponse.Item item : response.currencies) {
                        // Display fields win when non-empty: symbol "ABC" with displaySymbol ""
                        // stays "ABC", while displaySymbol "Abc" replaces it; the same rule picks
                        // displayName over name. The isEmpty calls need both display fields to be
                        // non-null.
                        currencies.add(new Currency(
                                item.currency,
                                item.tokenAddress,
                                !item.displaySymbol.isEmpty() ? item.displaySymbol : item.symbol,
                                !item.displayName.isEmpty() ? item.displayName : item.name,
                                item.decimals,
                                item.tokenVersion,
                                item.isPrivate,
                                item.mapToPublicName,
                                item.tokenStandard,
                                item.chainId,
                                item.caip2ChainId,
                                item.chainName,
                                item.mapToPublicType,
                                item.mapToPublicTokenAddress));
                    }
                    // Passing a zero-length array lets toArray size the result to the list; the
                    // order stays the server's order.
                    result.currencies = currencies.toArray(new Currency[0]);
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Asks the server which coin types an address can belong to. Each match becomes a CoinType
     * whose second field is the empty string, and the result's trimmedAddress comes from the
     * response rather than from the argument.
     */
    @Override
    public void queryCoinType(String trimmedAddress, final Callback<QueryCoinTypeResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        QueryCoinTypeRequest info = new QueryCoinTypeRequest();
        // The caller's address is sent as given; any trimming happens on the server, which echoes
        // it back per coin.
        info.address = trimmedAddress;
        api.queryCoinType(info).enqueue(new ApiCallback<QueryCoinTypeResponse, QueryCoinTypeResult>(callback) {
            @Override
            protected void onSuccess(QueryCoinTypeResponse response) {
                QueryCoinTypeResult result = new QueryCoinTypeResult();
                if (response.coins != null) {
                    List<CoinType> coinItems = new ArrayList<>();
                    for (QueryCoinTypeResponse.Item coin : response.coins) {
                        coinItems.add(new CoinType(coin.currency, ""));
                        // Overwritten on every pass, so with coins [X, Y] the result holds Y's
                        // trimmedAddress; with no coins it is never set.
                        result.trimmedAddress = coin.trimmedAddress;
                    }
                    result.coinItems = coinItems.toArray(new CoinType[0]);
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Copies each deposit address field by field, index for index. Null input yields an empty
     * array, so every Wallet built by the mappers below ends up with a non-null depositAddresses.
     */
    private DepositAddress[] toDepositAddresses(WalletsResponse.DepositAddressInfo[] infos) {

        if (infos == null) {
            return new DepositAddress[0];
        }

        DepositAddress[] addresses = new DepositAddress[infos.length];
        for (int i = 0; i < addresses.length; ++i) {
            addresses[i] = new DepositAddress();
            addresses[i].mapToPublicCurrency = infos[i].mapToPublicCurrency;
            addresses[i].mapToPublicTokenAddress = infos[i].mapToPublicTokenAddress;
            addresses[i].currency = infos[i].currency;
            addresses[i].tokenAddress = infos[i].tokenAddress;
            addresses[i].address = infos[i].address;
            addresses[i].memo = infos[i].memo;
        }
        return addresses;
    }

    /**
     * Lists wallets limited to numeric chain ids; only chainIds is set, so caip2ChainIds keeps the
     * request class's default.
     */
    @Override
    public void getWalletsByChainIds(long[] chainIds, final Callback<GetWalletsResult> callback) {
        WalletsRequest infoReq = new WalletsRequest();
        infoReq.chainIds = chainIds;
        getWalletsInternal(infoReq, callback);
    }

    /**
     * Same listing limited to CAIP-2 chain id strings; only caip2ChainIds is set on the request.
     */
    @Override
    public void getWalletsByCaip2ChainIds(String[] caip2ChainIds, Callback<GetWalletsResult> callback) {
        WalletsRequest infoReq = new WalletsRequest();
        infoReq.caip2ChainIds = caip2ChainIds;
        getWalletsInternal(infoReq, callback);
    }

    /**
     * Shared by both chain filters. It sends the filter to getWalletsByChains and copies each
     * WalletInfo into a Wallet with the same field set as getWallets and getWallet, so a new
     * wallet field has to be added to all three mappers.
     */
    private void getWalletsInternal(WalletsRequest req, final Callback<GetWalletsResult> callback) {

        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        // The sign-in check above runs before the request is sent, whichever filter the caller
        // used.
        api.getWalletsByChains(req).enqueue(new ApiCallback<WalletsResponse, GetWalletsResult>(callback) {
            @Override
            protected void onSuccess(WalletsResponse response) {
                GetWalletsResult result = new GetWalletsResult();
                // A null wallet list leaves result.wallets at its default rather than producing an
                // empty array.
                if (response.wallets != null) {
                    List<Wallet> wallets = new ArrayList<>();
                    for (WalletsResponse.WalletInfo info : response.wallets) {
                        Wallet wallet = new Wallet();
                        wallet.currency = info.currency;
                        wallet.tokenAddress = info.tokenAddress;
                        wallet.currencySymbol = info.currencySymbol;
                        wallet.walletId = info.walletId;
                        wallet.address = info.address;
                        wallet.chainName = info.chainName;
                        wallet.caip2ChainId = info.caip2ChainId;
                        wallet.name = info.name;
                        wallet.parentWalletId = info.parentWalletId;
                        wallet.type = info.type;
                        wallet.isPrivate = info.isPrivate;
                        wallet.mapToPublicCurrency = info.mapToPublicCurrency;
                        wallet.mapToPublicTokenAddress = info.mapToPublicTokenAddress;
                        wallet.mapToPublicName = info.mapToPublicName;
                        wallet.walletCode = info.walletCode;
                        wallet.depositAddresses = toDepositAddresses(info.depositAddresses);
                        wallet.isPrivateDisabled = info.isPrivateDisabled;
                        wallet.chainId = info.chainId;
                        wallets.add(wallet);
                    }
                    result.wallets = wallets.toArray(new Wallet[0]);
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Returns the chains the server supports for WalletConnect, converted by
     * toSupportedChainResult into a map keyed by CAIP-2 chain id.
     */
    @Override
    public void walletConnectGetSupportedChain(final Callback<WalletConnectGetSupportedChainResult> callback) {

        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getSupportedChains().enqueue(new ApiCallback<SupportedChainsResponse, WalletConnectGetSupportedChainResult>(callback) {
            @Override
            protected void onSuccess(SupportedChainsResponse response) {
                if (callback != null) {
                    callback.onResult(toSupportedChainResult(response));
                }
            }
        });
    }

    /**
     * Builds chainMap keyed by each chain's caip2ChainId and stores the server's Long key as
     * ChainInfo.currency. A null chain map gives an empty map, and any exception in the loop is
     * printed while the partly filled map is still returned.
     */
    private WalletConnectGetSupportedChainResult toSupportedChainResult(SupportedChainsResponse response) {
        WalletConnectGetSupportedChainResult supportedChainResult = new WalletConnectGetSupportedChainResult();
        try {
            // Created before the null test so that even the early return hands callers a non-null,
            // empty map.
            supportedChainResult.chainMap = new HashMap<>();
            if (response.chains == null) return supportedChainResult;

            for (Map.Entry<Long, SupportedChainsResponse.Chain> entry : response.chains.entrySet()) {
                ChainInfo info = new ChainInfo();
                info.caip2ChainId = entry.getValue().caip2ChainId;
                info.chainName = entry.getValue().chainName;
                info.currency = entry.getKey();
                // Two server entries with the same caip2ChainId share a key here, and the one met
                // later in iteration order replaces the earlier.
                supportedChainResult.chainMap.put(info.caip2ChainId, info);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return supportedChainResult;
    }

    /**
     * Lists all of the user's wallets with no chain filter; the per-wallet mapping is identical to
     * getWalletsInternal.
     */
    @Override
    public void getWallets(final Callback<GetWalletsResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        api.getWallets().enqueue(new ApiCallback<WalletsResponse, GetWalletsResult>(callback) {
            @Override
            protected void onSuccess(WalletsResponse response) {
                GetWalletsResult result = new GetWalletsResult();
                if (response.wallets != null) {
                    List<Wallet> wallets = new ArrayList<>();
                    for (WalletsResponse.WalletInfo info : response.wallets) {
                        Wallet wallet = new Wallet();
                        wallet.currency = info.currency;
                        wallet.tokenAddress = info.tokenAddress;
                        wallet.currencySymbol = info.currencySymbol;
                        wallet.walletId = info.walletId;
                        wallet.address = info.address;
                        wallet.chainName = info.chainName;
                        wallet.caip2ChainId = info.caip2ChainId;
                        wallet.name = info.name;
                        wallet.parentWalletId = info.parentWalletId;
                        wallet.type = info.type;
                        wallet.isPrivate = info.isPrivate;
                        wallet.mapToPublicCurrency = info.mapToPublicCurrency;
                        wallet.mapToPublicTokenAddress = info.mapToPublicTokenAddress;
                        wallet.mapToPublicName = info.mapToPublicName;
                        wallet.walletCode = info.walletCode;
                        // Never null afterwards: toDepositAddresses turns a missing list into an
                        // empty array.
                        wallet.depositAddresses = toDepositAddresses(info.depositAddresses);
                        wallet.isPrivateDisabled = info.isPrivateDisabled;
                        wallet.chainId = info.chainId;
                        wallets.add(wallet);
                    }
                    result.wallets = wallets.toArray(new Wallet[0]);
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Fetches the token metadata held by one wallet; toTokenMetas supplies an empty array when the
     * server sends no tokens.
     */
    @Override
    public void getSolNftTokens(long walletId, final Callback<GetSolNftTokensResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        api.getSolNftTokens(walletId).enqueue(new ApiCallback<SolNftTokensResponse, GetSolNftTokensResult>(callback) {

            @Override
            protected void onSuccess(SolNftTokensResponse response) {

                GetSolNftTokensResult result = new GetSolNftTokensResult();
                // Assigned unconditionally, so callers can iterate result.tokens without a null
                // test.
                result.tokens = toTokenMetas(response.tokens);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Copies the array index for index into new TokenMeta objects. A null array gives an empty
     * one.
     */
    private TokenMeta[] toTokenMetas(TokenMetaInfo[] infos) {
        if (infos == null) {
            return new TokenMeta[0];
        }

        TokenMeta[] tokenMetas = new TokenMeta[infos.length];
        for (int i = 0; i < tokenMetas.length; ++i) {
            // Each slot is filled before the try, so an exception in one entry leaves a partly
            // filled object instead of null, and later entries still convert.
            tokenMetas[i] = new TokenMeta();
            try {
                tokenMetas[i].tokenAddress = infos[i].tokenAddress;
                tokenMetas[i].name = infos[i].name;
                tokenMetas[i].symbol = infos[i].symbol;
                tokenMetas[i].uri = infos[i].uri;
                tokenMetas[i].decimals = infos[i].decimals;
                tokenMetas[i].supply = infos[i].supply;
                // The raw standard value is looked up into a TokenStandard here; if that lookup
                // throws, only balance is left unset for this entry, since it comes after.
                tokenMetas[i].tokenStandard = TokenStandard.getTokenStandard(infos[i].tokenStandard);
                tokenMetas[i].balance = infos[i].balance;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return tokenMetas;
    }

    /**
     * Older single-wallet endpoint whose response carries seven wallet fields. Chain, type,
     * privacy, public-mapping and deposit fields of the returned Wallet are not set here and keep
     * Wallet's defaults.
     */
    @Override
    public void getWalletLegacy(long walletId, final Callback<GetWalletResult> callback) {

        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getWalletLegacy(walletId).enqueue(new ApiCallback<WalletLegacyResponse, GetWalletResult>(callback) {
            @Override
            protected void onSuccess(WalletLegacyResponse response) {
                Wallet wallet = new Wallet();
                wallet.currency = response.currency;
                wallet.tokenAddress = response.tokenAddress;
                wallet.currencySymbol = response.currencySymbol;
                wallet.walletId = response.walletId;
                wallet.address = response.address;
                wallet.name = response.name;
                wallet.parentWalletId = response.parentWalletId;
                // Always delivers a result holding a Wallet, even when the response fields are
                // empty.
                GetWalletResult result = new GetWalletResult();
                result.wallet = wallet;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Newer single-wallet endpoint that answers in the list-shaped WalletsResponse. Only the first
     * entry is used, and an empty or missing list leaves result.wallet unset instead of reporting
     * an error.
     */
    @Override
    public void getWallet(long walletId, final Callback<GetWalletResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getWallet(walletId).enqueue(new ApiCallback<WalletsResponse, GetWalletResult>(callback) {
            @Override
            protected void onSuccess(WalletsResponse response) {
                GetWalletResult result = new GetWalletResult();
                if (response.wallets != null && response.wallets.length > 0) {
                    Wallet wallet = new Wallet();
                    // Entries after the first are ignored.
                    WalletsResponse.WalletInfo info = response.wallets[0];
                    wallet.currency = info.currency;
                    wallet.tokenAddress = info.tokenAddress;
                    wallet.currencySymbol = info.currencySymbol;
                    wallet.walletId = info.walletId;
                    wallet.address = info.address;
                    wallet.chainName = info.chainName;
                    wallet.caip2ChainId = info.caip2ChainId;
                    wallet.name = info.name;
                    wallet.parentWalletId = info.parentWalletId;
                    wallet.type = info.type;
                    wallet.isPrivate = info.isPrivate;
                    wallet.mapToPublicCurrency = info.mapToPublicCurrency;
                    wallet.mapToPublicTokenAddress = info.mapToPublicTokenAddress;
                    wallet.mapToPublicName = info.mapToPublicName;
                    wallet.walletCode = info.walletCode;
                    wallet.depositAddresses = toDepositAddresses(info.depositAddresses);
                    wallet.isPrivateDisabled = info.isPrivateDisabled;
                    wallet.chainId = info.chainId;
                    result.wallet = wallet;
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext-PIN form: logs the deprecation, then hands the PIN on unchanged;
     * createWalletInternal seals a null PIN as the empty string.
     */
    @Override
    public void createWallet(long currency, String tokenAddress, long parentWalletId, String name, final String pinCode, Map<String, String> options, final Callback<CreateWalletResult> callback) {
        warnPlaintextDeprecated();
        createWalletInternal(currency, tokenAddress, parentWalletId, name, pinCode, options, callback);
    }

    /**
     * PinSecret form: the PIN is unwrapped through PinSecretHelper and passed on as returned,
     * including null, which createWalletInternal seals as the empty string.
     */
    @Override
    public void createWallet(long currency, String tokenAddress, long parentWalletId, String name, PinSecret pinSecret, Map<String, String> options, Callback<CreateWalletResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        createWalletInternal(currency, tokenAddress, parentWalletId, name, pinCode, options, callback);
    }

    /**
     * One place for the plaintext overloads to trigger PinSecretHelper's deprecation warning.
     */
    private static void warnPlaintextDeprecated() {
        PinSecretHelper.warnPlaintextDeprecated();
    }

    /**
     * Validates, seals and sends a wallet creation. The signed-in and not-locked checks run before
     * any cryptography. The PIN is sealed and the current pin token RSA-encrypted with the app key
     * from AuthImpl, and PinLockManager is locked just before enqueue. The lock is released in
     * onResponse or onFailure before the base class dispatches, and success stores the new pin
     * token.
     */
    private void createWalletInternal(long currency, String tokenAddress, long parentWalletId, String name, String pinCode, Map<String, String> options, final Callback<CreateWalletResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        if (!AuthImpl.getInstance().checkNotLocked(callback)) {
            return;
        }

        if (pinCode == null) pinCode = "";
        // One app public key both seals the PIN and encrypts the pin token; sealWithPassword gives
        // the sealed PIN as first and the sealed key as second.
        String k1appPub = AuthImpl.getInstance().getK2appPub();
        Pair<String, String> sealedPin = CryptoUtil.sealWithPassword(pinCode, k1appPub);
        String encryptedPinToken = CryptoUtil.encryptRsa(k1appPub, AuthImpl.getInstance().getPinToken());

        CreateWalletRequest req = new CreateWalletRequest();
        req.currency = currency;
        req.tokenAddress = tokenAddress;
        req.parentWalletId = parentWalletId;
        // The type starts as 2 when a parent id is given and as 0 otherwise: parentWalletId 15
        // gives 2, 0 gives 0. The relayer option below can override both.
        req.type = parentWalletId != 0L ? 2 : 0;
        req.name = name;
        req.pin = new PinPayload();
        req.pin.sealedPin = sealedPin.first;
        req.pin.sealedKey = sealedPin.second;
        req.pin.encryptedPinToken = encryptedPinToken;
        if (options != null) {
            // Only account_name and relayer are read from options, and other keys are ignored. A
            // missing relayer key yields null, which equalsIgnoreCase treats as no match.
            if (options.containsKey("account_name")) {
                req.accountName = options.get("account_name");
            }
            // relayer wallets are created without a parent
            if ("true".equalsIgnoreCase(options.get("relayer"))) {
                // With relayer "TRUE" and parentWalletId 15, the request goes out with type 3 and
                // parent 0.
                req.type = 3;
                req.parentWalletId = 0L;
            }
        }

        // Locked only after every early return above, so a rejected call never leaves the lock
        // held.
        PinLockManager.lock();
        api.createWallet(req).enqueue(new ApiCallback<CreateWalletResponse, CreateWalletResult>(callback) {

            @Override
            public void onResponse(Call<CreateWalletResponse> call, Response<CreateWalletResponse> response) {
                // Released first so that whatever the base class runs next, success or HTTP error,
                // sees the lock free.
                PinLockManager.unlock();
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CreateWalletResponse> call, Throwable t) {
                // Network failures and cancellations release the lock the same way, so each
                // enqueue releases it exactly once.
                PinLockManager.unlock();
                super.onFailure(call, t);
            }

            @Override
            protected void onSuccess(CreateWalletResponse response) {
                // Each PIN-checked call that returns a fresh pin token stores it here, so the next
                // sealed payload encrypts the current token.
                AuthImpl.getInstance().setPinToken(response.pinToken);
                CreateWalletResult result = new CreateWalletResult();
                result.walletId = response.walletId;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Wraps the single currency and address into one-element arrays so validation and sending are
     * shared with the batch form.
     */
    @Override
    public void addContractCurrency(long currency, String tokenAddress, PinSecret pinSecret, Callback<AddContractCurrenciesResult> callback) {
        addContractCurrencies(new long[]{currency}, new String[]{tokenAddress}, pinSecret, callback);
    }

    /**
     * Resolves the PIN, requires the two arrays to have equal length, pairs them by index and adds
     * every pair in a single request.
     */
    @Override
    public void addContractCurrencies(long[] currency, String[] tokenAddress, PinSecret pinSecret, Callback<AddContractCurrenciesResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        // A PinSecret that yields no PIN fails with code -5, which getPinCode has reported. The
        // plaintext overload reports the same case with -3.
        if (pinCode == null) {
            return;
        }
        // Example: two currencies and three addresses fail here with code 112 before any network
        // call.
        if (currency.length != tokenAddress.length) {
            MainThread.postError(callback, new ApiErrorImpl("Invalid parameter length", 112));
            return;
        }
        ContractCurrency[] contractInfos = toContractRequests(currency, tokenAddress);
        addContractCurrenciesInternal(contractInfos, pinCode, callback);
    }

    /**
     * Sends the token ids for one wallet with no sign-in check and no PIN; on success it returns
     * an empty result.
     */
    @Override
    public void registerTokenIds(long walletId, String[] tokenIds, Callback<RegisterTokenIdsResult> callback) {

        RegisterTokenIdsRequest infoReq = new RegisterTokenIdsRequest();
        infoReq.tokenIds = tokenIds;
        api.registerTokenIds(walletId, infoReq).enqueue(new ApiCallback<RegisterTokenIdsResponse, RegisterTokenIdsResult>(callback) {

            // Overridden only to delegate to the base failure handling.
            @Override
            public void onFailure(Call<RegisterTokenIdsResponse> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            protected void onSuccess(RegisterTokenIdsResponse response) {
                RegisterTokenIdsResult result = new RegisterTokenIdsResult();
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext single-currency form; it warns and calls the plaintext batch form, which warns a
     * second time.
     */
    @Override
    public void addContractCurrency(long currency, String tokenAddress, String pinCode, Callback<AddContractCurrenciesResult> callback) {
        warnPlaintextDeprecated();
        addContractCurrencies(new long[]{currency}, new String[]{tokenAddress}, pinCode, callback);
    }

    /**
     * The null-PIN test runs before the length test, so a null PIN with mismatched arrays reports
     * the PIN error, not code 112.
     */
    @Override
    public void addContractCurrencies(long[] currency, String[] tokenAddress, String pinCode, Callback<AddContractCurrenciesResult> callback) {
        warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, new ApiErrorImpl("PIN code is null", -3));
            return;
        }
        if (currency.length != tokenAddress.length) {
            MainThread.postError(callback, new ApiErrorImpl("Invalid parameter length", 112));
            return;
        }
        ContractCurrency[] contractInfos = toContractRequests(currency, tokenAddress);
        addContractCurrenciesInternal(contractInfos, pinCode, callback);
    }

    /**
     * Pairs currency[i] with tokenAddress[i]. The output length follows currency, so tokenAddress
     * must be at least as long; both public callers check equal length first.
     */
    private ContractCurrency[] toContractRequests(long[] currency, String[] tokenAddress) {
        ContractCurrency[] contractInfos = new ContractCurrency[currency.length];
        for (int i = 0; i < contractInfos.length; ++i) {
            ContractCurrency info = new ContractCurrency();
            info.currency = currency[i];
            info.tokenAddress = tokenAddress[i];
            contractInfos[i] = info;
        }
        return contractInfos;
    }

    /**
     * Same sealing and lock-around-enqueue pattern as createWalletInternal, but this endpoint's
     * success does not replace the stored pin token.
     */
    private void addContractCurrenciesInternal(ContractCurrency[] contractInfos, String pinCode, Callback<AddContractCurrenciesResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        if (!AuthImpl.getInstance().checkNotLocked(callback)) {
            return;
        }

        // Both public batch forms already return on a null PIN, so this branch is reached only by
        // other callers.
        if (pinCode == null) pinCode = "";
        String k1appPub = AuthImpl.getInstance().getK2appPub();
        Pair<String, String> sealedPin = CryptoUtil.sealWithPassword(pinCode, k1appPub);
        String encryptedPinToken = CryptoUtil.encryptRsa(k1appPub, AuthImpl.getInstance().getPinToken());

        AddContractCurrenciesRequest req = new AddContractCurrenciesRequest();
        req.contracts = contractInfos;
        req.pin = new PinPayload();
        req.pin.sealedPin = sealedPin.first;
        req.pin.sealedKey = sealedPin.second;
        req.pin.encryptedPinToken = encryptedPinToken;

        // As in createWalletInternal, the lock comes after the last early return and is released
        // in both Retrofit outcomes below.
        PinLockManager.lock();
        api.addContractCurrencies(req).enqueue(new ApiCallback<AddContractCurrenciesResponse, AddContractCurrenciesResult>(callback) {
            @Override
            public void onResponse(Call<AddContractCurrenciesResponse> call, Response<AddContractCurrenciesResponse> response) {
                PinLockManager.unlock();
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<AddContractCurrenciesResponse> call, Throwable t) {
                PinLockManager.unlock();
                super.onFailure(call, t);
            }

            @Override
            protected void onSuccess(AddContractCurrenciesResponse response) {
                AddContractCurrenciesResult result = new AddContractCurrenciesResult();
                // Sized from the response, with a null successes list giving a zero-length array,
                // so the result array is never null.
                result.successResults = new WalletIdStatus[response.successes == null ? 0 : response.successes.length];
                for (int i = 0; i < result.successResults.length; ++i) {
                    WalletIdStatus info = new WalletIdStatus();
                    // A malformed entry is printed and stored with default fields, so result
                    // indexes stay aligned with the response.
                    try {
                        info.walletId = response.successes[i].walletId;
                        info.status = response.successes[i].status;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    result.successResults[i] = info;
                }

                // Failures get the same treatment: a null list gives an empty array.
                result.failResults = new CurrencyFailResult[response.failures == null ? 0 : response.failures.length];
                for (int i = 0; i < result.failResults.length; ++i) {
                    CurrencyFailResult info = new CurrencyFailResult();
                    try {
                        // An entry whose contract is missing throws on this line and is kept with
                        // default fields.
                        info.currency = response.failures[i].contract.currency;
                        info.contractAddress = response.failures[i].contract.tokenAddress;
                        info.errorMessage = response.failures[i].errorMessage;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    result.failResults[i] = info;
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Sends the new name for one wallet and reports only success; no local wallet data is changed
     * here.
     */
    @Override
    public void renameWallet(long walletId, String name, final Callback<RenameWalletResult> callback) {

        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        RenameWalletRequest req = new RenameWalletRequest();
        req.name = name;
        api.renameWallet(walletId, req).enqueue(new ApiCallback<RenameWalletResponse, RenameWalletResult>(callback) {
            @Override
            protected void onSuccess(RenameWalletResponse response) {
                RenameWalletResult result = new RenameWalletResult();
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Returns the wallet's daily amount quota and how much of it has been used. The callback is
     * called without a null test, so it must be non-null.
     */
    @Override
    public void getWalletUsage(long walletId, final Callback<GetWalletUsageResult> callback) {

        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getWalletUsage(walletId).enqueue(new ApiCallback<WalletUsageResponse, GetWalletUsageResult>(callback) {
            @Override
            protected void onSuccess(WalletUsageResponse response) {
                GetWalletUsageResult result = new GetWalletUsageResult();
                result.dailyTransactionAmountQuota = response.dailyTransactionAmountQuota;
                result.dailyTransactionAmountUsage = response.dailyTransactionAmountUsage;
                callback.onResult(result);
            }
        });
    }

    /**
     * The phone argument goes into actionToken. The biometric flows use actionToken and signature
     * to pass the action token and its biometric signature.
     */
    PinPayload buildPinPayload(String pinCode, String phone, String signature, String token) {
        // A null PIN is sealed as the empty string, so plaintext overloads without their own null
        // check still build a payload.
        if (pinCode == null) pinCode = "";
        String k1appPub = AuthImpl.getInstance().getK2appPub();

        // The current pin token from AuthImpl is RSA-encrypted under the same key that seals the
        // PIN, and the server's reply on several calls replaces it through setPinToken.
        String encryptedPinToken = CryptoUtil.encryptRsa(k1appPub, AuthImpl.getInstance().getPinToken());
        Pair<String, String> sealedPin = CryptoUtil.sealWithPassword(pinCode, k1appPub);

        PinPayload pin = new PinPayload();
        pin.sealedPin = sealedPin.first;
        pin.sealedKey = sealedPin.second;
        pin.encryptedPinToken = encryptedPinToken;
        // Holds the SMS code in the Sms flows; plain and Bio flows pass the empty string.
        pin.otpCode = token;
        pin.actionToken = phone;
        // Empty except in Bio flows, where it is the biometric signature over the action token
        // placed just above.
        pin.signature = signature;
        return pin;
    }

    /**
     * Payload for the PIN-less overloads. Instead of a sealed PIN, sealedPin carries the stored
     * secure token encrypted with AES and sealedKey stays empty. The pin token, OTP code, action
     * token and signature are filled as buildPinPayload does.
     */
    PinPayload buildSecureTokenPayload(String phone, String signature, String token) {

        String sealedSecureToken = "";
        long time = 1557139487000L;
        // The pin token is encrypted as in buildPinPayload, so the server receives it even when no
        // secure token is stored.
        String encryptedPinToken = CryptoUtil.encryptRsa(AuthImpl.getInstance().getK2appPub(), AuthImpl.getInstance().getPinToken());

        byte[] secureTokenBytes = AuthImpl.getInstance().getSecureTokenBytes();
        String secureTokenId = AuthImpl.getInstance().getSecureTokenId();
        // Without stored token bytes or a token id, sealedPin stays the empty string.
        if (secureTokenBytes.length != 0 && !secureTokenId.isEmpty()) {
            try {
                // the stored secure token is sealed with a key derived from a TOTP of its id
                String totp = Totp.generate(secureTokenId, time, AuthImpl.TOTP_PERIOD);
                // Hashing the TOTP text with SHA-256 gives the 32-byte AES key.
                byte[] aesKey = CryptoUtil.sha256(totp);
                sealedSecureToken = CryptoUtil.encryptAes(aesKey, secureTokenBytes);
            } catch (Throwable t) {
                // Any failure here, including in TOTP generation, is logged and leaves sealedPin
                // empty instead of failing the call.
                SyverioLog.error("Wallets", "getSecureToken failed", t);
            }
        }

        PinPayload pin = new PinPayload();
        pin.sealedPin = sealedSecureToken;
        pin.sealedKey = "";
        pin.encryptedPinToken = encryptedPinToken;
        pin.otpCode = token;
        pin.actionToken = phone;
        pin.signature = signature;
        return pin;
    }

    /**
     * Plaintext send with options. After the warning and the sign-in check, the PIN is sealed with
     * no SMS or biometric data; a null PIN is sealed as empty instead of being rejected.
     */
    @Override
    public void createTransaction(long currency, String tokenAddress, String to, String amount, String memo, String pinCode, Map<String, Object> options, Callback<CreateTransactionResult> callback) {
        warnPlaintextDeprecated();
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) return;
        createTransactionInternal(currency, tokenAddress, to, amount, memo, options,
                buildPinPayload(pinCode, "", "", ""), callback);
    }

    /**
     * PinSecret send. A null PIN from getPinCode stops the call before the sign-in check, and no
     * further error is posted here.
     */
    @Override
    public void createTransaction(long currency, String tokenAddress, String to, String amount, String memo, PinSecret pinSecret, Map<String, Object> options, Callback<CreateTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }

        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        createTransactionInternal(currency, tokenAddress, to, amount, memo, options,
                buildPinPayload(pinCode, "", "", ""), callback);
    }

    /**
     * Sms form with a PinSecret; the SMS code travels as otpCode next to the sealed PIN.
     */
    @Override
    public void createTransactionSms(String phone, String token, long currency, String tokenAddress, String to, String amount, String memo, PinSecret pinSecret, Map<String, Object> options, Callback<CreateTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        createTransactionInternal(currency, tokenAddress, to, amount, memo, options,
                buildPinPayload(pinCode, phone, "", token), callback);
    }

    /**
     * Plaintext Sms form; there is no warning and no null test, so a null PIN is sealed as empty.
     */
    @Override
    public void createTransactionSms(String phone, String token, long currency, String tokenAddress, String to, String amount, String memo, String pinCode, Map<String, Object> options, Callback<CreateTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        createTransactionInternal(currency, tokenAddress, to, amount, memo, options,
                buildPinPayload(pinCode, phone, "", token), callback);
    }

    /**
     * Bio form. After the PIN and sign-in checks it asks getSignedActionToken for a server action
     * token signed by the biometric key, and builds the payload and sends only inside that
     * callback, so nothing is sent until the prompt succeeds.
     */
    @Override
    public void createTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String tokenAddress, String to, String amount, String memo, PinSecret pinSecret, Map<String, Object> options, final Callback<CreateTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            // Named helper on the anonymous callback; onResult forwards to it, and it reads the
            // enclosing method's effectively final arguments.
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                createTransactionInternal(currency, tokenAddress, to, amount, memo, options, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            // Biometric or action-token errors go straight to the caller and no transaction
            // request is made.
            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio form, the same flow without the PinSecret step; a null PIN is sealed as empty
     * once the signature arrives.
     */
    @Override
    public void createTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String tokenAddress, String to, String amount, String memo, String pinCode, Map<String, Object> options, final Callback<CreateTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                createTransactionInternal(currency, tokenAddress, to, amount, memo, options, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Convenience form that sends with an empty mutable options map, so no kind, self-verify or
     * extras are set.
     */
    @Override
    public void createTransaction(long currency, String tokenAddress, String to, String amount, String memo, String pinCode, Callback<CreateTransactionResult> callback) {
        createTransaction(currency, tokenAddress, to, amount, memo, pinCode,
                new HashMap<String, Object>(), callback);
    }

    /**
     * PIN-less form: authorizes with the stored secure token through buildSecureTokenPayload
     * instead of a sealed PIN.
     */
    @Override
    public void createTransaction(long currency, String tokenAddress, String to, String amount, String memo, Map<String, Object> options, Callback<CreateTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        // Three empty strings: no action token, signature or SMS code accompany the secure token.
        createTransactionInternal(currency, tokenAddress, to, amount, memo, options,
                buildSecureTokenPayload("", "", ""), callback);
    }

    /**
     * Secure-token form with SMS confirmation; phone and token go into the same payload slots as
     * in the PIN Sms forms.
     */
    @Override
    public void createTransactionSms(String phone, String token, long currency, String tokenAddress, String to, String amount, String memo, Map<String, Object> options, Callback<CreateTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        createTransactionInternal(currency, tokenAddress, to, amount, memo, options,
                buildSecureTokenPayload(phone, "", token), callback);
    }

    /**
     * Secure-token form with biometric confirmation; the payload is built only after the signed
     * action token arrives.
     */
    @Override
    public void createTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String tokenAddress, String to, String amount, String memo, Map<String, Object> options, final Callback<CreateTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildSecureTokenPayload(result.actionToken, result.signature, "");
                createTransactionInternal(currency, tokenAddress, to, amount, memo, options, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * PIN-less convenience form with an empty options map.
     */
    @Override
    public void createTransaction(long currency, String tokenAddress, String to, String amount, String memo, Callback<CreateTransactionResult> callback) {
        createTransaction(currency, tokenAddress, to, amount, memo,
                new HashMap<String, Object>(), callback);
    }

    /**
     * Plaintext fee bump for a pending transaction. A null PIN posts invalidPinError, and
     * validatePinFormat can stop the call before sign-in is checked. The replacement marker is
     * null, which is what separates a fee bump from a cancel.
     */
    @Override
    @Deprecated
    public void increaseTransactionFee(long walletId, String txno, String txid, String pinCode, Callback<ReplaceTransactionResult> callback) {
        warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        if (!AuthImpl.getInstance().validatePinFormat(callback, pinCode)) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        replaceTransactionInternal(walletId, txno, null, txid, buildPinPayload(pinCode, "", "", ""), callback);
    }

    /**
     * PinSecret fee bump; no separate PIN format check runs on this path.
     */
    @Override
    public void increaseTransactionFee(long walletId, String txno, String txid, PinSecret pinSecret, Callback<ReplaceTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        replaceTransactionInternal(walletId, txno, null, txid, buildPinPayload(pinCode, "", "", ""), callback);
    }

    /**
     * Sms fee bump with a PinSecret; the phone and SMS code ride in the payload.
     */
    @Override
    public void increaseTransactionFeeSms(String phone, String token, long walletId, String txno, String txid, PinSecret pinSecret, Callback<ReplaceTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        replaceTransactionInternal(walletId, txno, null, txid, buildPinPayload(pinCode, phone, "", token), callback);
    }

    /**
     * Plaintext Sms fee bump with no null or format check; a null PIN is sealed as empty.
     */
    @Override
    public void increaseTransactionFeeSms(String phone, String token, long walletId, String txno, String txid, String pinCode, Callback<ReplaceTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        replaceTransactionInternal(walletId, txno, null, txid, buildPinPayload(pinCode, phone, "", token), callback);
    }

    /**
     * Bio fee bump with a PinSecret; the replacement is sent only after the biometric signature is
     * produced.
     */
    @Override
    public void increaseTransactionFeeBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txno, String txid, PinSecret pinSecret, final Callback<ReplaceTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                replaceTransactionInternal(walletId, txno, null, txid, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio fee bump; the same flow without the PinSecret step.
     */
    @Override
    public void increaseTransactionFeeBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txno, String txid, String pinCode, final Callback<ReplaceTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                replaceTransactionInternal(walletId, txno, null, txid, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext cancel, done as a replacement whose marker is "0". A null PIN is rejected up
     * front, but unlike the plaintext fee bump no format check runs.
     */
    @Override
    public void cancelTransaction(long walletId, String txno, String txid, String pinCode, Callback<ReplaceTransactionResult> callback) {
        warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        replaceTransactionInternal(walletId, txno, "0", txid, buildPinPayload(pinCode, "", "", ""), callback);
    }

    /**
     * PinSecret cancel.
     */
    @Override
    public void cancelTransaction(long walletId, String txno, String txid, PinSecret pinSecret, Callback<ReplaceTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        replaceTransactionInternal(walletId, txno, "0", txid, buildPinPayload(pinCode, "", "", ""), callback);
    }

    /**
     * Sms cancel with a PinSecret.
     */
    @Override
    public void cancelTransactionSms(String phone, String token, long walletId, String txno, String txid, PinSecret pinSecret, Callback<ReplaceTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        replaceTransactionInternal(walletId, txno, "0", txid, buildPinPayload(pinCode, phone, "", token), callback);
    }

    /**
     * Plaintext Sms cancel; a null PIN is sealed as empty.
     */
    @Override
    public void cancelTransactionSms(String phone, String token, long walletId, String txno, String txid, String pinCode, Callback<ReplaceTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        replaceTransactionInternal(walletId, txno, "0", txid, buildPinPayload(pinCode, phone, "", token), callback);
    }

    /**
     * Bio cancel with a PinSecret; the cancel request waits for the signed action token.
     */
    @Override
    public void cancelTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txno, String txid, PinSecret pinSecret, final Callback<ReplaceTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                replaceTransactionInternal(walletId, txno, "0", txid, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio cancel.
     */
    @Override
    public void cancelTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txno, String txid, String pinCode, final Callback<ReplaceTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                replaceTransactionInternal(walletId, txno, "0", txid, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Shared by fee bumps and cancels. It checks the PIN lock, sends txid, the replacement marker
     * and the payload for the transaction named by walletId and txno, holds PinLockManager until
     * the reply, and stores the returned pin token. The public callers check sign-in; this method
     * does not.
     */
    private void replaceTransactionInternal(long walletId, String txno, String replaceTxno, String txid, PinPayload pin, final Callback<ReplaceTransactionResult> callback) {
        if (!AuthImpl.getInstance().checkNotLocked(callback)) {
            return;
        }
        ReplaceTransactionRequest req = new ReplaceTransactionRequest();
        // null for a fee bump and "0" for a cancel, the only two values the callers pass.
        req.replaceTxno = replaceTxno;
        req.txid = txid;
        req.pin = pin;
        PinLockManager.lock();
        api.replaceTransaction(walletId, txno, req).enqueue(new ApiCallback<ReplaceTransactionResponse, ReplaceTransactionResult>(callback) {

            @Override
            public void onResponse(Call<ReplaceTransactionResponse> call, Response<ReplaceTransactionResponse> response) {
                PinLockManager.unlock();
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ReplaceTransactionResponse> call, Throwable t) {
                PinLockManager.unlock();
                super.onFailure(call, t);
            }

            @Override
            protected void onSuccess(ReplaceTransactionResponse response) {
                AuthImpl.getInstance().setPinToken(response.pinToken);
                ReplaceTransactionResult result = new ReplaceTransactionResult();
                result.txno = response.txno;
                result.txid = response.txid;
                // The result names the replacing transaction by the txno and txid the server
                // returns; the callback must be non-null, since it is called without a test.
                callback.onResult(result);
            }
        });
    }

    /**
     * Reads options["kind"] only when it is a String; a null map, a missing key or any other type
     * gives "". The key is not removed, so it also travels in extras.
     */
    private static String getKindParam(Map<String, Object> options) {
        if (options == null) return "";

        if (options.containsKey("kind")) {
            Object value = options.get("kind");
            if (value instanceof String) {
                return (String) value;
            }
        }

        return "";
    }

    /**
     * Same pattern for self_verify: only a Boolean counts, anything else is false, and the key
     * stays in extras.
     */
    private static boolean getSelfVerifyParam(Map<String, Object> options) {
        if (options == null) return false;

        if (options.containsKey("self_verify")) {
            Object value = options.get("self_verify");
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        }
        return false;
    }

    /**
     * Accepts Integer or Long and widens an Integer. Any other type, or null under the key, gives
     * defaultValue. Example: custom_nonce 7 as an Integer returns 7L, while the String "7" returns
     * the default.
     */
    private static Long getLongParam(@NonNull Map<String, Object> options, String key, Long defaultValue) {
        if (options.containsKey(key)) {
            Object value = options.get(key);
            Long result = defaultValue;
            if (value instanceof Integer) {
                result = new Long((Integer) value);
            } else if (value instanceof Long) {
                result = (Long) value;
            }
            return result;
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the String under key, or defaultValue when the key is absent, holds null or holds
     * another type.
     */
    private String getStringParam(@NonNull Map<String, Object> options, String key, String defaultValue) {
        if (options.containsKey(key)) {
            Object value = options.get(key);
            String result = defaultValue;
            if (value instanceof String) {
                result = (String) value;
            }
            return result;
        } else {
            return defaultValue;
        }
    }

    /**
     * Boolean version; signMessageInternal passes null as the default so absent options stay unset
     * in the request.
     */
    private Boolean getBooleanParam(@NonNull Map<String, Object> options, String key, Boolean defaultValue) {
        if (options.containsKey(key)) {
            Object value = options.get(key);
            Boolean result = defaultValue;
            if (value instanceof Boolean) {
                result = (Boolean) value;
            }
            return result;
        } else {
            return defaultValue;
        }
    }

    /**
     * Moves recognized options into typed request fields and sends the rest as extras. extras is
     * the caller's own map object, so each remove below also deletes that key from the map the
     * caller passed in.
     */
    private static void applyTransactionExtras(CreateTransactionRequest req, Map<String, Object> options) {
        if (options == null) return;

        req.extras = options;
        // One TransactionOptions collects all typed options. It is attached to the request only
        // when at least one of them applies; otherwise transactionOptions keeps its default.
        TransactionOptions extra = new TransactionOptions();
        if (options.containsKey("token_id")) {
            Object value = options.get("token_id");
            if (value instanceof String) {
                extra.tokenId = (String) value;
                req.transactionOptions = extra;
                // Removed only when the value is a String; a token_id of another type stays in
                // extras.
                req.extras.remove("token_id");
            }
        }
        if (options.containsKey("force_send")) {
            Object value = options.get("force_send");
            if (value instanceof Boolean) {
                extra.forceSend = (Boolean) value;
                req.transactionOptions = extra;
                // As with token_id, a non-Boolean force_send stays in extras and is not applied.
                req.extras.remove("force_send");
            }
        }
        // A present nonce, including 0, turns on customNonceEnabled; only an absent or unusable
        // value is skipped.
        Long nonce = getLongParam(options, "custom_nonce", null);
        if (nonce != null) {
            extra.customNonceEnabled = true;
            extra.customNonce = nonce;
            req.transactionOptions = extra;
            req.extras.remove("custom_nonce");
        }

        // Read through getLongParam like the nonce, so an Integer limit is accepted and widened.
        Long gasLimit = getLongParam(options, "custom_gas_limit", null);
        if (gasLimit != null) {
            extra.customGasLimit = gasLimit;
            req.transactionOptions = extra;
            req.extras.remove("custom_gas_limit");
        }
        // The enum is sent as its integer form; eos_transaction_type, num_bytes and memo are
        // copied but stay in extras.
        if (options.containsKey("eos_transaction_type")) {
            Object value = options.get("eos_transaction_type");
            if (value instanceof EosResourceTransactionType) {
                req.eosTransactionType = ((EosResourceTransactionType) value).toInteger();
            }
        }

        if (options.containsKey("num_bytes")) {
            Object value = options.get("num_bytes");
            // Only a Long is taken: an Integer num_bytes is ignored here, unlike custom_nonce and
            // custom_gas_limit, which go through getLongParam.
            if (value instanceof Long) {
                req.numBytes = (Long) value;
            }
        }
        if (options.containsKey("memo")) {
            Object value = options.get("memo");
            if (value instanceof String) {
                // This option fills req.memo, which is separate from the memo argument that
                // createTransactionInternal sends as description.
                req.memo = (String) value;
            }
        }
        if (options.containsKey("to_address_tag")) {
            Object value = options.get("to_address_tag");
            if (value instanceof String[]) {
                req.toAddressTags = (String[]) value;
            }
            // Removed whatever the value's type; options and req.extras are the same map at this
            // point.
            options.remove("to_address_tag");
        }
        if (options.containsKey("sol_token_id")) {
            Object value = options.get("sol_token_id");
            if (value instanceof String) {
                req.solTokenId = (String) value;
            }
            // Also removed whatever its type, so an unusable sol_token_id is dropped rather than
            // sent in extras.
            req.extras.remove("sol_token_id");
        }
    }

    /**
     * Builds the send request, reads kind and self_verify as separate API arguments, moves typed
     * options into the request, rejects too-small RAM operations, and only then locks and sends.
     * Success stores the new pin token and returns txno and txid.
     */
    private void createTransactionInternal(long currency, String tokenAddress, String to, String amount, String memo, Map<String, Object> options, PinPayload pin, final Callback<CreateTransactionResult> callback) {
        if (!AuthImpl.getInstance().checkNotLocked(callback)) {
            return;
        }
        CreateTransactionRequest req = new CreateTransactionRequest();
        req.tokenAddress = tokenAddress;
        req.toAddress = to;
        req.amount = amount;
        // The memo argument becomes description; a memo option sets req.memo separately.
        req.description = memo;
        req.pin = pin;

        // Read before applyTransactionExtras, which leaves these two keys in the map.
        String kind = getKindParam(options);
        boolean selfVerify = getSelfVerifyParam(options);
        applyTransactionExtras(req, options);
        // Must follow applyTransactionExtras, which sets the EOS type and byte count this check
        // reads, and come before the lock so a rejection leaves nothing locked.
        if (!validateRamAmount(req, callback)) {
            return;
        }

        // Every exit before this line returns without locking; from here each reply releases the
        // lock.
        PinLockManager.lock();
        api.createTransaction(currency, kind, selfVerify, req).enqueue(new ApiCallback<CreateTransactionResponse, CreateTransactionResult>(callback) {

            @Override
            public void onResponse(Call<CreateTransactionResponse> call, Response<CreateTransactionResponse> response) {
                PinLockManager.unlock();
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CreateTransactionResponse> call, Throwable t) {
                PinLockManager.unlock();
                super.onFailure(call, t);
            }

            @Override
            protected void onSuccess(CreateTransactionResponse response) {
                // Stored before the result is built, so the next PIN payload uses the new token
                // even if the caller's callback throws.
                AuthImpl.getInstance().setPinToken(response.pinToken);
                CreateTransactionResult result = new CreateTransactionResult();
                result.txno = response.txno;
                result.txid = response.txid;
                callback.onResult(result);
            }
        });
    }

    // EOS RAM buy/sell requests below the minimum byte count are rejected
    private boolean validateRamAmount(CreateTransactionRequest req, Callback<CreateTransactionResult> callback) {
        // Example: BUY_RAM with numBytes 999 is rejected and 1000 passes; any other transaction
        // type passes whatever numBytes holds.
        if (req.eosTransactionType == EosResourceTransactionType.BUY_RAM.toInteger()
                || req.eosTransactionType == EosResourceTransactionType.SELL_RAM.toInteger()) {
            if (req.numBytes < 1000) {
                callback.onError(MIN_RAM_AMOUNT_ERROR);
                return false;
            }
        }
        return true;
    }

    /**
     * Fee tiers for a currency's native coin; passes an empty contract address.
     */
    @Override
    public void getTransactionFee(long currency, Callback<GetTransactionFeeResult> callback) {
        getTransactionFee(currency, "", callback);
    }

    /**
     * Maps the high, medium and low tiers and withdrawMin. Only the tiers' fields are assigned
     * here, so GetTransactionFeeResult must create high, medium and low itself.
     */
    @Override
    public void getTransactionFee(long currency, String contractAddress, final Callback<GetTransactionFeeResult> callback) {

        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getTransactionFee(currency, contractAddress).enqueue(new ApiCallback<TransactionFeeResponse, GetTransactionFeeResult>(callback) {
            @Override
            protected void onSuccess(TransactionFeeResponse response) {
                GetTransactionFeeResult result = new GetTransactionFeeResult();
                result.high.amount = response.highAmount;
                result.high.description = response.highDescription;
                result.medium.amount = response.mediumAmount;
                result.medium.description = response.mediumDescription;
                result.low.amount = response.lowAmount;
                result.low.description = response.lowDescription;
                result.withdrawMin = response.withdrawMin;
                callback.onResult(result);
            }
        });
    }

    /**
     * Looks up token URI metadata for address and id pairs. Pairs are cut to the shorter array:
     * three addresses and two ids send two tokens. If either array is empty, an empty result goes
     * straight to the callback without a request.
     */
    @Override
    public void getMultipleTokenUri(long currency, String[] tokenAddress, String[] tokenId, final Callback<GetMultipleTokenUriResult> callback) {

        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        // The shorter array sets the pair count; leftover entries in the longer one are ignored.
        int length = Math.min(tokenAddress.length, tokenId.length);
        if (length == 0) {
            GetMultipleTokenUriResult result = new GetMultipleTokenUriResult();
            if (callback != null) {
                callback.onResult(result);
            }
            return;
        }
        TokenUriRequest param = new TokenUriRequest();
        param.tokens = new TokenUriRequest.Token[length];
        for (int i = 0; i < length; ++i) {
            param.tokens[i] = new TokenUriRequest.Token();
            param.tokens[i].tokenAddress = tokenAddress[i];
            param.tokens[i].tokenId = tokenId[i];
        }

        api.getMultipleTokenUri(currency, param).enqueue(new ApiCallback<TokenUriResponse, GetMultipleTokenUriResult>(callback) {
            @Override
            protected void onSuccess(TokenUriResponse response) {
                GetMultipleTokenUriResult result = new GetMultipleTokenUriResult();
                if (response.items == null) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                    return;
                }

                // Each entry is keyed "currency#address#id"; currency 5, address A and id 7 give
                // "5#A#7", the form callers must use to read tokenUriMap.
                for (int i = 0; i < response.items.length; ++i) {
                    String key = String.format("%d#%s#%s",
                            currency,
                            response.items[i].tokenAddress,
                            response.items[i].tokenId);
                    try {
                        // Only entries with uri info and a non-empty image are stored; the rest
                        // are logged and missing from the map.
                        if (response.items[i].uriInfo != null && !TextUtils.isEmpty(response.items[i].uriInfo.image)) {
                            TokenUri tokenUri = new TokenUri();

                            tokenUri.tokenUri = response.items[i].uriInfo.tokenUri;
                            tokenUri.name = response.items[i].uriInfo.name;
                            tokenUri.image = response.items[i].uriInfo.image;
                            tokenUri.description = response.items[i].uriInfo.description;
                            tokenUri.errorMessage = response.items[i].errorMessage;
                            result.tokenUriMap.put(key, tokenUri);
                        } else {
                            SyverioLog.error("Wallets", String.format("getMultipleTokenUri::%s, info is null ", key));
                        }
                    } catch (Exception e) {
                        SyverioLog.error("Wallets", String.format("getMultipleTokenUri::%s, %s ", key, e.getMessage()));
                        e.printStackTrace();
                    }
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Converts each balance entry and keeps the caller's integer key, so results line up with the
     * request map. Per-token-id amounts are copied when present and left unset otherwise.
     */
    private GetBalancesResult toBalancesResult(BalancesResponse response) {
        GetBalancesResult result = new GetBalancesResult();
        for (Map.Entry<Integer, BalancesResponse.BalanceInfo> entry : response.balances.entrySet()) {
            Balance balance = new Balance();
            balance.balance = entry.getValue().balance;
            balance.tokenBalance = entry.getValue().tokenBalance;
            balance.unconfirmedBalance = entry.getValue().unconfirmedBalance;
            balance.tokens = entry.getValue().tokens;
            balance.availableBalance = entry.getValue().availableBalance;

            BalancesResponse.TokenAmount[] amounts = entry.getValue().tokenIdAmounts;
            if (amounts != null) {
                List<TokenIdAmount> amountsList = new ArrayList<>();
                for (BalancesResponse.TokenAmount amount : amounts) {
                    TokenIdAmount idAmount = new TokenIdAmount();
                    idAmount.amount = amount.amount;
                    idAmount.tokenId = amount.tokenId;
                    amountsList.add(idAmount);
                }
                balance.tokenIdAmounts = amountsList.toArray(new TokenIdAmount[0]);
            }

            result.balances.put(entry.getKey(), balance);
        }
        return result;
    }

    /**
     * Sends all requested addresses in one body keyed by the caller's integers, and returns
     * balances under the same keys.
     */
    @Override
    public void getBalances(Map<Integer, BalanceAddress> addresses, final Callback<GetBalancesResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        BalancesRequest param = new BalancesRequest();
        param.addresses = new HashMap<>();
        // The call object exists before the map is filled, but param holds the same map object,
        // and it is fully filled before enqueue.
        Call<BalancesResponse> call = api.getBalances(param);
        for (Map.Entry<Integer, BalanceAddress> entry : addresses.entrySet()) {
            BalancesRequest.Address info = new BalancesRequest.Address();
            info.currency = entry.getValue().currency;
            info.tokenAddress = entry.getValue().tokenAddress;
            info.address = entry.getValue().address;
            param.addresses.put(entry.getKey(), info);
        }
        call.enqueue(new ApiCallback<BalancesResponse, GetBalancesResult>(callback) {
            @Override
            protected void onSuccess(BalancesResponse response) {
                GetBalancesResult result = toBalancesResult(response);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Older form that flattens the map into four parallel arrays. Index i in each comes from the
     * same entry, in the map's iteration order. Example: the single entry 3 to (currency 5, token
     * T, address X) gives ids [3], currency [5], contractAddress [T], address [X].
     */
    @Override
    public void getBalancesLegacy(Map<Integer, BalanceAddress> addresses, final Callback<GetBalancesResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        int size = addresses.size();
        int[] ids = new int[size];
        long[] currency = new long[size];
        String[] contractAddress = new String[size];
        String[] address = new String[size];

        int i = 0;
        for (Map.Entry<Integer, BalanceAddress> entry : addresses.entrySet()) {
            ids[i] = entry.getKey();
            currency[i] = entry.getValue().currency;
            contractAddress[i] = entry.getValue().tokenAddress;
            address[i] = entry.getValue().address;
            ++i;
        }
        api.getBalancesLegacy(currency, contractAddress, address, ids).enqueue(new ApiCallback<BalancesResponse, GetBalancesResult>(callback) {
            @Override
            protected void onSuccess(BalancesResponse response) {
                GetBalancesResult result = toBalancesResult(response);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Copies market figures per currency; with no infos, result.marketInfos keeps its default.
     */
    @Override
    public void getMarketInfos(final Callback<GetMarketInfosResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getMarketInfos().enqueue(new ApiCallback<MarketInfosResponse, GetMarketInfosResult>(callback) {
            @Override
            protected void onSuccess(MarketInfosResponse response) {
                GetMarketInfosResult result = new GetMarketInfosResult();
                if (response.infos != null) {
                    List<MarketInfo> marketInfos = new ArrayList<>();
                    for (MarketInfoItem info : response.infos) {
                        MarketInfo marketInfo = new MarketInfo();
                        marketInfo.currency = info.currency;
                        marketInfo.symbol = info.symbol;
                        marketInfo.price = info.price;
                        marketInfo.trend = info.trend;
                        marketInfo.capitalization = info.capitalization;
                        marketInfo.dominance = info.dominance;
                        marketInfo.queryDate = info.queryDate;
                        marketInfo.iconUrl = info.iconUrl;
                        marketInfos.add(marketInfo);
                    }
                    result.marketInfos = marketInfos.toArray(new MarketInfo[0]);
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Shortest history form: empty params, then page 1 from the next overload.
     */
    @Override
    public void getHistory(long currency, String contractAddress, String address, final int start, int rows, final Callback<GetHistoryResult> callback) {
        getHistory(currency, contractAddress, address, start, rows, new HashMap<String, Object>(), callback);
    }

    /**
     * Fixes page at 1 for callers that page by start and rows.
     */
    @Override
    public void getHistory(long currency, String contractAddress, String address, final int start, int rows, Map<String, Object> params, final Callback<GetHistoryResult> callback) {
        getHistory(currency, contractAddress, address, start, rows, 1, params, callback);
    }

    /**
     * Turns the direction option into the sender flag: OUT gives true, IN gives false, and a
     * missing key or another type leaves it null. Wallet history is sent with historyType 0 and no
     * type filter.
     */
    @Override
    public void getHistory(long currency, String contractAddress, String address, int start, int rows, int page, Map<String, Object> params, final Callback<GetHistoryResult> callback) {
        Boolean is_sender = null;
        if (params != null && params.containsKey("direction")) {
            Object value = params.get("direction");
            if (value instanceof Transaction.Direction) {
                switch ((Transaction.Direction) value) {
                    case OUT:
                        is_sender = true;
                        break;
                    case IN:
                        is_sender = false;
                        break;
                }
            }
        }
        getHistoryInternal(currency, contractAddress, address, is_sender, start, rows, page, params, 0, null, callback);
    }

    @Override
    public void getUserHistory(int start, int rows, Map<String, Object> params, final Callback<GetHistoryResult> callback) {
        // Defaults used when params are null or lack these keys: currency -1 and an empty token
        // address.
        long currency = -1;
        String contractAddress = "";
        String typeParam = null;
        if (params != null) {
            currency = getLongParam(params, "currency", currency);
            contractAddress = getStringParam(params, "token_address", contractAddress);
            // type may be one Transaction.Type or an array. An array is joined with a trailing
            // comma, so types with values 1 and 3 give "1,3,"; any other value leaves typeParam
            // null.
            if (params.containsKey("type")) {
                Object value = params.get("type");
                if (value instanceof Transaction.Type[]) {
                    Transaction.Type[] types = (Transaction.Type[]) value;
                    StringBuilder builder = new StringBuilder();
                    for (Transaction.Type type : types) {
                        builder.append(type.getValue()).append(",");
                    }
                    typeParam = builder.toString();
                } else if (value instanceof Transaction.Type) {
                    typeParam = String.valueOf(((Transaction.Type) value).getValue());
                }
            }
        }

        // User history has no address and no sender flag, and uses page 0 and historyType 1.
        getHistoryInternal(currency, contractAddress, "", null, start, rows, 0, params, 1, typeParam, callback);
    }

    /**
     * Reads pending, success, start_time and end_time from params, where absent or wrongly typed
     * values stay null, then maps every transaction. start is echoed into the result so callers
     * can page.
     */
    private void getHistoryInternal(long currency, String contractAddress, String address, Boolean is_sender, final int start, int rows, int page, Map<String, Object> params, int historyType, String typeParam, final Callback<GetHistoryResult> callback) {

        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        Boolean pending = null;
        Boolean success = null;
        Long start_time = null;
        Long end_time = null;
        if (params != null) {
            pending = getBooleanParam(params, "pending", pending);
            success = getBooleanParam(params, "success", success);
            // getLongParam accepts Integer times here and widens them.
            start_time = getLongParam(params, "start_time", start_time);
            end_time = getLongParam(params, "end_time", end_time);
        }
        api.getHistory(currency, contractAddress, address, start, rows, start_time, end_time, is_sender, pending, success, page, historyType, typeParam).enqueue(new ApiCallback<HistoryResponse, GetHistoryResult>(callback) {
            @Override
            protected void onSuccess(HistoryResponse response) {
                GetHistoryResult result = new GetHistoryResult();
                result.start = start;
                result.total = response.total;

                if (response.transactions != null) {
                    List<Transaction> transactions = new ArrayList<>();
                    for (HistoryResponse.Item info : response.transactions) {
                        Transaction transaction = new Transaction();
                        transaction.txid = info.txid;
                        transaction.fromAddress = info.fromAddress;
                        transaction.toAddress = info.toAddress;
                        transaction.amount = info.amount;
                        transaction.tokenId = info.tokenId;
                        transaction.transactionFee = info.transactionFee;
                        transaction.timestamp = info.timestamp;
                        // isSender true maps to OUT and false to IN.
                        transaction.direction = info.isSender ? Transaction.Direction.OUT : Transaction.Direction.IN;
                        transaction.pending = info.pending;
                        transaction.success = info.success;
                        transaction.error = info.error;
                        transaction.memo = info.memo;
                        transaction.description = info.description;
                        transaction.platformFee = info.platformFee;
                        transaction.dropped = info.dropped;
                        transaction.abiMethod = info.abiMethod;
                        transaction.abiArguments = info.abiArguments;
                        transaction.replaceable = info.replaceable;
                        transaction.replaced = info.replaced;
                        transaction.replaceTxid = info.replaceTxid;
                        transaction.nonce = info.nonce;
                        transaction.preparingFee = info.preparingFee;
                        // Never null: a missing explain object becomes a default
                        // TransactionExplain.
                        transaction.explain = toTransactionExplain(info.explain);
                        // Fills currency, token address and type. Without per-item currency info
                        // the requested values fill in, which for getUserHistory can be currency
                        // -1.
                        applyTransactionInfo(currency, contractAddress, transaction, info.currencyInfo);
                        transactions.add(transaction);
                    }
                    result.transactions = transactions.toArray(new Transaction[0]);
                }

                callback.onResult(result);
            }
        });
    }

    /**
     * A null input gives a default TransactionExplain instead of null, and a null name becomes "".
     */
    private TransactionExplain toTransactionExplain(TransactionExplainInfo explainInfo) {
        TransactionExplain explain = new TransactionExplain();
        if (explainInfo == null) {
            return explain;
        }
        explain.isShowAmount = explainInfo.isShowAmount;
        explain.kind = explainInfo.kind;
        explain.name = getNonNullString(explainInfo.name);
        return explain;
    }

    /**
     * Uses the item's own currency, token address and type when present; otherwise the requested
     * currency and contract with type Unknown. It returns the same object it was given.
     */
    private Transaction applyTransactionInfo(long currency, String contractAddress, Transaction transaction, HistoryResponse.CurrencyInfo info) {
        if (info == null) {
            transaction.currency = currency;
            transaction.tokenAddress = contractAddress;
            transaction.type = Transaction.Type.Unknown;
        } else {
            transaction.currency = info.currency;
            transaction.tokenAddress = info.tokenAddress;
            transaction.type = Transaction.Type.getType(info.type);
        }
        return transaction;
    }

    /**
     * Trades the PIN for a secure token that AuthImpl stores and buildSecureTokenPayload later
     * reads; a null PIN posts invalidPinError.
     */
    @Override
    public void requestSecureToken(String pinCode, final Callback<RequestSecureTokenResult> callback) {
        warnPlaintextDeprecated();
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        requestSecureTokenInternal(pin, callback);
    }

    /**
     * PinSecret form; the payload is built only after the PIN and sign-in checks pass.
     */
    @Override
    public void requestSecureToken(PinSecret pinSecret, Callback<RequestSecureTokenResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        requestSecureTokenInternal(pin, callback);
    }

    /**
     * Sms form with a PinSecret.
     */
    @Override
    public void requestSecureTokenSms(String phone, String token, PinSecret pinSecret, Callback<RequestSecureTokenResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        requestSecureTokenInternal(pin, callback);
    }

    /**
     * Plaintext Sms form, with no null test; a null PIN is sealed as empty.
     */
    @Override
    public void requestSecureTokenSms(String phone, String token, String pinCode, Callback<RequestSecureTokenResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        requestSecureTokenInternal(pin, callback);
    }

    /**
     * Bio form with a PinSecret; the secure-token request waits for the biometric signature.
     */
    @Override
    public void requestSecureTokenBio(FragmentActivity activity, String otpCode, String otpRef, PinSecret pinSecret, final Callback<RequestSecureTokenResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                requestSecureTokenInternal(pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio form.
     */
    @Override
    public void requestSecureTokenBio(FragmentActivity activity, String otpCode, String otpRef, String pinCode, final Callback<RequestSecureTokenResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                requestSecureTokenInternal(pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Locks like the other pin-token calls. Success stores the new pin token first, then the
     * secure token with its expiry. If storing fails the caller gets unknownError instead of a
     * result, although the pin token has already been replaced.
     */
    private void requestSecureTokenInternal(PinPayload pin, final Callback<RequestSecureTokenResult> callback) {
        if (!AuthImpl.getInstance().checkNotLocked(callback)) {
            return;
        }
        SecureTokenRequest req = new SecureTokenRequest();
        req.pin = pin;
        PinLockManager.lock();
        api.requestSecureToken(req).enqueue(new ApiCallback<SecureTokenResponse, RequestSecureTokenResult>(callback) {

            @Override
            public void onResponse(Call<SecureTokenResponse> call, Response<SecureTokenResponse> response) {
                PinLockManager.unlock();
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<SecureTokenResponse> call, Throwable t) {
                PinLockManager.unlock();
                super.onFailure(call, t);
            }

            @Override
            protected void onSuccess(SecureTokenResponse response) {

                AuthImpl.getInstance().setPinToken(response.pinToken);
                // The result, with the unlock token and expiry, is delivered only when the secure
                // token was stored.
                if (AuthImpl.getInstance().storeSecureToken(response.secureToken, response.expireTime)) {
                    RequestSecureTokenResult result = new RequestSecureTokenResult();
                    result.unlockToken = response.unlockToken;
                    result.expireTime = response.expireTime;

                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else {
                    SyverioLog.error("Wallets", "saveSecureToken failed");
                    if (callback != null) {
                        callback.onError(ErrorCodes.unknownError);
                    }
                }
            }
        });
    }

    /**
     * Clears the local secure token before asking the server, so the local copy is gone whatever
     * the request's outcome.
     */
    @Override
    public void clearSecureToken(final Callback<ClearSecureTokenResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        AuthImpl.getInstance().clearSecureToken();

        api.clearSecureToken().enqueue(new ApiCallback<ClearSecureTokenResponse, ClearSecureTokenResult>(callback) {
            @Override
            protected void onSuccess(ClearSecureTokenResponse response) {
                ClearSecureTokenResult result = new ClearSecureTokenResult();
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext contract call sent as a transaction; a null PIN is rejected with invalidPinError
     * before sign-in is checked.
     */
    @Override
    public void callAbiFunctionTransaction(long currency, String contractAddress, String toAddress, String methodSignature, Object[] args, String amount, String pinCode, Callback<CallAbiFunctionResult> callback) {
        warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        callAbiFunctionTransactionInternal(currency, contractAddress, toAddress, methodSignature,
                args, amount, pin, callback);
    }

    /**
     * PinSecret contract call.
     */
    @Override
    public void callAbiFunctionTransaction(long currency, String contractAddress, String toAddress, String methodSignature, Object[] args, String amount, PinSecret pinSecret, Callback<CallAbiFunctionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        callAbiFunctionTransactionInternal(currency, contractAddress, toAddress, methodSignature,
                args, amount, pin, callback);
    }

    /**
     * Sms contract call with a PinSecret.
     */
    @Override
    public void callAbiFunctionTransactionSms(String phone, String token, long currency, String contractAddress, String toAddress, String methodSignature, Object[] args, String amount, PinSecret pinSecret, Callback<CallAbiFunctionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        callAbiFunctionTransactionInternal(currency, contractAddress, toAddress, methodSignature,
                args, amount, pin, callback);
    }

    /**
     * Plaintext Sms contract call; a null PIN is sealed as empty.
     */
    @Override
    public void callAbiFunctionTransactionSms(String phone, String token, long currency, String contractAddress, String toAddress, String methodSignature, Object[] args, String amount, String pinCode, Callback<CallAbiFunctionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        callAbiFunctionTransactionInternal(currency, contractAddress, toAddress, methodSignature,
                args, amount, pin, callback);
    }

    /**
     * Bio contract call with a PinSecret; the call is sent only after the signature arrives.
     */
    @Override
    public void callAbiFunctionTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String contractAddress, String toAddress, String methodSignature, Object[] args, String amount, PinSecret pinSecret, Callback<CallAbiFunctionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                callAbiFunctionTransactionInternal(currency, contractAddress, toAddress, methodSignature,
                        args, amount, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio contract call.
     */
    @Override
    public void callAbiFunctionTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String contractAddress, String toAddress, String methodSignature, Object[] args, String amount, String pinCode, Callback<CallAbiFunctionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                callAbiFunctionTransactionInternal(currency, contractAddress, toAddress, methodSignature,
                        args, amount, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Builds the contract call with the user id from AuthImpl and sends it. With no method
     * signature the arguments go out as raw strings in params; otherwise AbiUtil encodes them into
     * data and method is set. Unlike createTransactionInternal, no PIN lock is taken and the pin
     * token is not updated.
     */
    private void callAbiFunctionTransactionInternal(long currency, String contractAddress, String toAddress, String methodSignature, Object[] args, String amount, PinPayload pin, Callback<CallAbiFunctionResult> callback) {
        CallAbiFunctionRequest req = new CallAbiFunctionRequest();
        req.contractAddress = contractAddress;
        req.userId = AuthImpl.getInstance().getUserId();
        req.currency = currency;
        req.args = new CallAbiFunctionRequest.Args();
        req.args.toAddress = toAddress;
        req.args.amount = amount;
        req.pin = pin;
        // without a method signature the arguments are sent as plain strings
        if (TextUtils.isEmpty(methodSignature)) {
            String[] params = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                // In this mode each argument must be a String, because the cast fails for any
                // other object.
                params[i] = (String) args[i];
            }
            req.args.params = params;
        } else {
            req.args.data = AbiUtil.encode(contractAddress, methodSignature, args, callback);
            // null: AbiUtil has posted the error, and nothing is sent
            if (req.args.data == null) return;
            req.args.method = methodSignature;
        }
        api.callAbiFunctionTransaction(currency, req).enqueue(new ApiCallback<CallAbiFunctionResponse, CallAbiFunctionResult>(callback) {
            @Override
            protected void onSuccess(CallAbiFunctionResponse response) {
                CallAbiFunctionResult result = new CallAbiFunctionResult();
                result.txid = response.txid;
                result.signedTx = response.signedTx;
                result.output = response.output;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Read-only contract call: no PIN, always ABI-encoded. If AbiUtil returns null, it ends
     * without a request.
     */
    @Override
    public void callAbiFunctionRead(long currency, String contractAddress, String toAddress, String methodSignature, Object[] args, Callback<CallAbiFunctionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        CallAbiFunctionRequest req = new CallAbiFunctionRequest();
        req.contractAddress = contractAddress;
        req.userId = AuthImpl.getInstance().getUserId();
        req.currency = currency;
        req.args = new CallAbiFunctionRequest.Args();
        req.args.toAddress = toAddress;
        req.args.data = AbiUtil.encode(contractAddress, methodSignature, args, callback);
        if (req.args.data == null) return;
        req.args.method = methodSignature;
        api.callAbiFunctionRead(currency, req).enqueue(new ApiCallback<CallAbiFunctionResponse, CallAbiFunctionResult>(callback) {
            @Override
            protected void onSuccess(CallAbiFunctionResponse response) {
                CallAbiFunctionResult result = new CallAbiFunctionResult();
                result.txid = response.txid;
                result.signedTx = response.signedTx;
                result.output = response.output;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext contract call driven by an options map; a null PIN is rejected before sign-in is
     * checked.
     */
    @Override
    public void callAbiFunction(long currency, String contractAddress, Map<String, Object> options, String pinCode, Callback<CallAbiFunctionResult> callback) {
        warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        callAbiFunctionInternal(currency, contractAddress, options, pin, callback);
    }

    /**
     * PinSecret form of the options-driven call.
     */
    @Override
    public void callAbiFunction(long currency, String contractAddress, Map<String, Object> options, PinSecret pinSecret, Callback<CallAbiFunctionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        callAbiFunctionInternal(currency, contractAddress, options, pin, callback);
    }

    /**
     * Sms form with a PinSecret.
     */
    @Override
    public void callAbiFunctionSms(String phone, String token, long currency, String contractAddress, Map<String, Object> options, PinSecret pinSecret, Callback<CallAbiFunctionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        callAbiFunctionInternal(currency, contractAddress, options, pin, callback);
    }

    /**
     * Plaintext Sms form.
     */
    @Override
    public void callAbiFunctionSms(String phone, String token, long currency, String contractAddress, Map<String, Object> options, String pinCode, Callback<CallAbiFunctionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        callAbiFunctionInternal(currency, contractAddress, options, pin, callback);
    }

    /**
     * Bio form with a PinSecret.
     */
    @Override
    public void callAbiFunctionBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String contractAddress, Map<String, Object> options, PinSecret pinSecret, Callback<CallAbiFunctionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                callAbiFunctionInternal(currency, contractAddress, options, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio form.
     */
    @Override
    public void callAbiFunctionBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String contractAddress, Map<String, Object> options, String pinCode, Callback<CallAbiFunctionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                callAbiFunctionInternal(currency, contractAddress, options, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Forwards the options map unchanged with the contract address and payload; only txid is
     * copied back, so signedTx and output stay unset.
     */
    private void callAbiFunctionInternal(long currency, String contractAddress, Map<String, Object> options, PinPayload pin, Callback<CallAbiFunctionResult> callback) {
        CallAbiFunctionOptionsRequest req = new CallAbiFunctionOptionsRequest();
        req.contractAddress = contractAddress;
        req.options = options;
        req.pin = pin;
        api.callAbiFunction(currency, req).enqueue(new ApiCallback<CallAbiFunctionResponse, CallAbiFunctionResult>(callback) {
            @Override
            protected void onSuccess(CallAbiFunctionResponse response) {
                CallAbiFunctionResult result = new CallAbiFunctionResult();
                result.txid = response.txid;
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        });
    }

    /**
     * Copies the on-chain details of one transaction, including block data, fee, decoded ABI call,
     * replacement state and nonce.
     */
    @Override
    public void getTransactionInfo(long currency, String txid, final Callback<GetTransactionInfoResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        TransactionInfoRequest param = new TransactionInfoRequest();
        param.currency = currency;
        param.txid = txid;
        api.getTransactionInfo(param).enqueue(new ApiCallback<TransactionInfoResponse, GetTransactionInfoResult>(callback) {
            @Override
            protected void onSuccess(TransactionInfoResponse response) {
                GetTransactionInfoResult result = new GetTransactionInfoResult();
                result.blockNumber = response.blockNumber;
                result.confirmBlocks = response.confirmBlocks;
                result.blockTimestamp = response.blockTimestamp;
                result.fee = response.fee;
                result.result = response.result;
                result.success = response.success;
                result.amount = response.amount;
                result.from = response.from;
                result.to = response.to;
                result.contractAddress = response.contractAddress;
                result.data = response.data;
                result.abiMethod = response.abiMethod;
                result.abiArguments = response.abiArguments;
                result.replaceable = response.replaceable;
                result.replaced = response.replaced;
                result.replaceTxid = response.replaceTxid;
                result.nonce = response.nonce;
                result.preparingFee = response.preparingFee;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Batch lookup: results are keyed by the txids the server returns, so a txid the server omits
     * has no entry.
     */
    @Override
    public void getTransactionsInfo(long currency, String[] txids, final Callback<GetTransactionsInfoResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        TransactionsInfoRequest param = new TransactionsInfoRequest();
        param.currency = currency;
        param.txids = txids;
        api.getTransactionsInfo(param).enqueue(new ApiCallback<TransactionsInfoResponse, GetTransactionsInfoResult>(callback) {
            @Override
            protected void onSuccess(TransactionsInfoResponse response) {
                GetTransactionsInfoResult result = new GetTransactionsInfoResult();
                for (Map.Entry<String, TransactionInfoResponse> entry : response.infos.entrySet()) {
                    String txid = entry.getKey();
                    TransactionInfoResponse value = entry.getValue();

                    GetTransactionInfoResult info = new GetTransactionInfoResult();
                    info.blockNumber = value.blockNumber;
                    info.confirmBlocks = value.confirmBlocks;
                    info.blockTimestamp = value.blockTimestamp;
                    info.fee = value.fee;
                    info.result = value.result;
                    info.success = value.success;
                    info.amount = value.amount;
                    info.from = value.from;
                    info.to = value.to;
                    info.contractAddress = value.contractAddress;
                    info.data = value.data;
                    info.abiMethod = value.abiMethod;
                    info.abiArguments = value.abiArguments;
                    info.replaceable = value.replaceable;
                    info.replaced = value.replaced;
                    info.replaceTxid = value.replaceTxid;
                    info.nonce = value.nonce;
                    info.preparingFee = value.preparingFee;
                    result.transactionsInfo.put(txid, info);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Copies an EOS account's RAM, NET and CPU usage, limits, staked amounts and refunds, each
     * amount with its precision.
     */
    @Override
    public void getEosResourceState(String address, final Callback<GetEosResourcesStateResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getEosResourceState(address).enqueue(new ApiCallback<EosResourceStateResponse, GetEosResourcesStateResult>(callback) {
            @Override
            protected void onSuccess(EosResourceStateResponse response) {
                GetEosResourcesStateResult result = new GetEosResourcesStateResult();
                result.ramQuota = response.ramQuota;
                result.ramUsage = response.ramUsage;
                result.netUsed = response.netUsed;
                result.netAvailable = response.netAvailable;
                result.netMax = response.netMax;
                result.netAmount = response.netAmount;
                result.netAmountPrecision = response.netAmountPrecision;
                result.netRefund = response.netRefund;
                result.netRefundPrecision = response.netRefundPrecision;
                result.cpuUsed = response.cpuUsed;
                result.cpuAvailable = response.cpuAvailable;
                result.cpuMax = response.cpuMax;
                result.cpuAmount = response.cpuAmount;
                result.cpuAmountPrecision = response.cpuAmountPrecision;
                result.cpuRefund = response.cpuRefund;
                result.cpuRefundPrecision = response.cpuRefundPrecision;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Returns the current EOS RAM price as given by the server.
     */
    @Override
    public void getEosRamPrice(final Callback<GetEosRamPriceResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getEosRamPrice().enqueue(new ApiCallback<EosRamPriceResponse, GetEosRamPriceResult>(callback) {
            @Override
            protected void onSuccess(EosRamPriceResponse response) {
                GetEosRamPriceResult result = new GetEosRamPriceResult();
                result.ramPrice = response.ramPrice;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Reports whether an EOS account name is valid and whether it exists.
     */
    @Override
    public void validateEosAccount(String accountName, final Callback<ValidateEosAccountResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.validateEosAccount(accountName).enqueue(new ApiCallback<ValidateEosAccountResponse, ValidateEosAccountResult>(callback) {
            @Override
            protected void onSuccess(ValidateEosAccountResponse response) {
                ValidateEosAccountResult result = new ValidateEosAccountResult();
                result.valid = response.valid;
                result.exist = response.exist;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext raw-transaction signing through the normal endpoint.
     */
    @Override
    public void signRawTx(long walletId, String txid, String pinCode, Callback<SignedRawTxResult> callback) {
        signRawTxInternal(walletId, txid, pinCode, false, callback);
    }

    /**
     * Plaintext raw-transaction signing through the common endpoint; the two forms differ only in
     * the isCommon flag.
     */
    @Override
    public void commonSignRawTx(long walletId, String txid, String pinCode, Callback<SignedRawTxResult> callback) {
        signRawTxInternal(walletId, txid, pinCode, true, callback);
    }

    /**
     * Warns, rejects a null PIN with invalidPinError, checks sign-in, then signs with a plain PIN
     * payload.
     */
    private void signRawTxInternal(long walletId, String txid, String pinCode, boolean isCommon, Callback<SignedRawTxResult> callback) {
        warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signRawTxWithPayload(walletId, txid, pin, isCommon, callback);
    }

    /**
     * PinSecret signing through the normal endpoint.
     */
    @Override
    public void signRawTx(long walletId, String txid, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        signRawTxWithSecret(walletId, txid, pinSecret, false, callback);
    }

    /**
     * PinSecret signing through the common endpoint.
     */
    @Override
    public void commonSignRawTx(long walletId, String txid, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        signRawTxWithSecret(walletId, txid, pinSecret, true, callback);
    }

    /**
     * Shared by both PinSecret forms; a null PIN stops it before sign-in is checked.
     */
    private void signRawTxWithSecret(long walletId, String txid, PinSecret pinSecret, boolean isCommon, Callback<SignedRawTxResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signRawTxWithPayload(walletId, txid, pin, isCommon, callback);
    }

    /**
     * Sms signing with a PinSecret, normal endpoint.
     */
    @Override
    public void signRawTxSms(String phone, String token, long walletId, String txid, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        signRawTxSmsWithSecret(phone, token, walletId, txid, pinSecret, false, callback);
    }

    /**
     * Sms signing with a PinSecret, common endpoint.
     */
    @Override
    public void commonSignRawTxSms(String phone, String token, long walletId, String txid, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        signRawTxSmsWithSecret(phone, token, walletId, txid, pinSecret, true, callback);
    }

    /**
     * Puts the phone and SMS code into the payload for both Sms PinSecret forms.
     */
    private void signRawTxSmsWithSecret(String phone, String token, long walletId, String txid, PinSecret pinSecret, boolean isCommon, Callback<SignedRawTxResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signRawTxWithPayload(walletId, txid, pin, isCommon, callback);
    }

    /**
     * Plaintext Sms signing, normal endpoint.
     */
    @Override
    public void signRawTxSms(String phone, String token, long walletId, String txid, String pinCode, Callback<SignedRawTxResult> callback) {
        signRawTxSmsWithPin(phone, token, walletId, txid, pinCode, false, callback);
    }

    /**
     * Plaintext Sms signing, common endpoint.
     */
    @Override
    public void commonSignRawTxSms(String phone, String token, long walletId, String txid, String pinCode, Callback<SignedRawTxResult> callback) {
        signRawTxSmsWithPin(phone, token, walletId, txid, pinCode, true, callback);
    }

    /**
     * Warns but does not test for null; a null PIN is sealed as empty.
     */
    private void signRawTxSmsWithPin(String phone, String token, long walletId, String txid, String pinCode, boolean isCommon, Callback<SignedRawTxResult> callback) {
        warnPlaintextDeprecated();
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signRawTxWithPayload(walletId, txid, pin, isCommon, callback);
    }

    /**
     * Bio signing with a PinSecret, normal endpoint.
     */
    @Override
    public void signRawTxBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txid, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        signRawTxBioWithSecret(activity, otpCode, otpRef, walletId, txid, pinSecret, false, callback);
    }

    /**
     * Bio signing with a PinSecret, common endpoint.
     */
    @Override
    public void commonSignRawTxBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txid, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        signRawTxBioWithSecret(activity, otpCode, otpRef, walletId, txid, pinSecret, true, callback);
    }

    /**
     * Checks the PIN and sign-in, then waits for the biometric signature before signing.
     */
    private void signRawTxBioWithSecret(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txid, PinSecret pinSecret, boolean isCommon, Callback<SignedRawTxResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signRawTxWithPayload(walletId, txid, pin, isCommon, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio signing, normal endpoint.
     */
    @Override
    public void signRawTxBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txid, String pinCode, Callback<SignedRawTxResult> callback) {
        signRawTxBioWithPin(activity, otpCode, otpRef, walletId, txid, pinCode, false, callback);
    }

    /**
     * Plaintext Bio signing, common endpoint.
     */
    @Override
    public void commonSignRawTxBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txid, String pinCode, Callback<SignedRawTxResult> callback) {
        signRawTxBioWithPin(activity, otpCode, otpRef, walletId, txid, pinCode, true, callback);
    }

    /**
     * Warns, checks sign-in, then follows the same biometric flow.
     */
    private void signRawTxBioWithPin(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txid, String pinCode, boolean isCommon, Callback<SignedRawTxResult> callback) {
        warnPlaintextDeprecated();
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signRawTxWithPayload(walletId, txid, pin, isCommon, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Chooses commonSignRawTx or signRawTx by flag and converts the reply with
     * toSignedRawTxResult; no PIN lock and no pin-token update happen here.
     */
    private void signRawTxWithPayload(long walletId, String txid, PinPayload pin, boolean isCommon, Callback<SignedRawTxResult> callback) {
        SignRawTxRequest req = new SignRawTxRequest();
        req.txid = txid;
        req.pin = pin;

        Call<SignedRawTxResponse> call;
        if (isCommon) {
            call = api.commonSignRawTx(walletId, req);
        } else {
            call = api.signRawTx(walletId, req);
        }
        call.enqueue(new ApiCallback<SignedRawTxResponse, SignedRawTxResult>(callback) {
            @Override
            protected void onSuccess(SignedRawTxResponse response) {
                SignedRawTxResult result = toSignedRawTxResult(response);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext token-account transaction; a null PIN is rejected before sign-in is checked.
     */
    @Override
    public void setSolTokenAccountTransaction(long walletId, String pinCode, Callback<SetSolTokenAccountTransactionResult> callback) {
        warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        setSolTokenAccountTransactionInternal(walletId, pin, callback);
    }

    /**
     * PinSecret form.
     */
    @Override
    public void setSolTokenAccountTransaction(long walletId, PinSecret pinSecret, Callback<SetSolTokenAccountTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        setSolTokenAccountTransactionInternal(walletId, pin, callback);
    }

    /**
     * Plaintext Sms form; it warns but has no null test.
     */
    @Override
    public void setSolTokenAccountTransactionSms(String phone, String token, long walletId, String pinCode, Callback<SetSolTokenAccountTransactionResult> callback) {
        warnPlaintextDeprecated();
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        setSolTokenAccountTransactionInternal(walletId, pin, callback);
    }

    /**
     * Sms form with a PinSecret.
     */
    @Override
    public void setSolTokenAccountTransactionSms(String phone, String token, long walletId, PinSecret pinSecret, Callback<SetSolTokenAccountTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        setSolTokenAccountTransactionInternal(walletId, pin, callback);
    }

    /**
     * Plaintext Bio form; the request waits for the biometric signature.
     */
    @Override
    public void setSolTokenAccountTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String pinCode, Callback<SetSolTokenAccountTransactionResult> callback) {
        warnPlaintextDeprecated();
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {

            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                setSolTokenAccountTransactionInternal(walletId, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Bio form with a PinSecret.
     */
    @Override
    public void setSolTokenAccountTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, PinSecret pinSecret, Callback<SetSolTokenAccountTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {

            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                setSolTokenAccountTransactionInternal(walletId, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Sends only the payload for the wallet and returns the txid of the resulting transaction; no
     * lock is taken.
     */
    private void setSolTokenAccountTransactionInternal(long walletId, PinPayload pin, Callback<SetSolTokenAccountTransactionResult> callback) {
        SolTokenAccountRequest req = new SolTokenAccountRequest();
        req.pin = pin;

        api.setSolTokenAccountTransaction(walletId, req).enqueue(new ApiCallback<SolTokenAccountResponse, SetSolTokenAccountTransactionResult>(callback) {

            @Override
            protected void onSuccess(SolTokenAccountResponse response) {
                SetSolTokenAccountTransactionResult result = new SetSolTokenAccountTransactionResult();
                result.txid = response.txid;

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Broadcasts a transaction the caller has already signed; no PIN is involved, and the result
     * reports the server's state and txid.
     */
    @Override
    public void sendSignedTx(long walletId, String signedTx, final Callback<SendSignedTxResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        SignedTxRequest req = new SignedTxRequest();
        req.signedTx = signedTx;
        api.sendSignedTx(walletId, req).enqueue(new ApiCallback<SendSignedTxResponse, SendSignedTxResult>(callback) {
            @Override
            protected void onSuccess(SendSignedTxResponse response) {
                SendSignedTxResult result = new SendSignedTxResult();
                result.state = response.state;
                result.txid = response.txid;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Estimate without a byte count; numBytes 0 is passed on.
     */
    @Override
    public void estimateTransaction(long currency, String contractAddress, String toAddress, String amount, Callback<EstimateTransactionResult> callback) {
        estimateTransaction(currency, contractAddress, toAddress, amount, 0L, callback);
    }

    /**
     * Estimate with a byte count and an empty memo.
     */
    @Override
    public void estimateTransaction(long currency, String contractAddress, String toAddress, String amount, long numBytes, Callback<EstimateTransactionResult> callback) {
        estimateTransaction(currency, contractAddress, toAddress, amount, numBytes, "", callback);
    }

    /**
     * Asks the server for amount, blockchain fee, platform fee and minimum withdrawal for a
     * planned send.
     */
    @Override
    public void estimateTransaction(long currency, String contractAddress, String toAddress, String amount, long numBytes, String memo, final Callback<EstimateTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        EstimateTransactionRequest req = new EstimateTransactionRequest();
        req.currency = currency;
        req.tokenAddress = contractAddress;
        req.toAddress = toAddress;
        req.amount = amount;
        req.numBytes = numBytes;
        req.memo = memo;
        api.estimateTransaction(req).enqueue(new ApiCallback<EstimateTransactionResponse, EstimateTransactionResult>(callback) {
            @Override
            protected void onSuccess(EstimateTransactionResponse response) {
                EstimateTransactionResult result = new EstimateTransactionResult();
                result.transactionAmount = response.transactionAmount;
                // The same amount is copied into both transactionAmount and tranasctionAmout, so
                // either field reads the same value.
                result.tranasctionAmout = response.transactionAmount;
                result.blockchainFee = response.blockchainFee;
                result.platformFee = response.platformFee;
                result.withdrawMin = response.withdrawMin;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext message signing through the normal endpoint, with no null test; a null PIN is
     * sealed as empty.
     */
    @Override
    public void signMessage(long currency, String message, String pinCode, Map<String, Object> options, Callback<SignMessageResult> callback) {
        warnPlaintextDeprecated();
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signMessageInternal(currency, message, pin, options, false, callback);
    }

    /**
     * PinSecret message signing.
     */
    @Override
    public void signMessage(long currency, String message, PinSecret pinSecret, Map<String, Object> options, Callback<SignMessageResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signMessageInternal(currency, message, pin, options, false, callback);
    }

    /**
     * Sms message signing with a PinSecret.
     */
    @Override
    public void signMessageSms(String phone, String token, long currency, String message, PinSecret pinSecret, Map<String, Object> options, Callback<SignMessageResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signMessageInternal(currency, message, pin, options, false, callback);
    }

    /**
     * Plaintext Sms message signing.
     */
    @Override
    public void signMessageSms(String phone, String token, long currency, String message, String pinCode, Map<String, Object> options, Callback<SignMessageResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signMessageInternal(currency, message, pin, options, false, callback);
    }

    /**
     * Bio message signing with a PinSecret; the sign request waits for the biometric signature.
     */
    @Override
    public void signMessageBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String message, PinSecret pinSecret, Map<String, Object> options, Callback<SignMessageResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {

            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signMessageInternal(currency, message, pin, options, false, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio message signing.
     */
    @Override
    public void signMessageBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String message, String pinCode, Map<String, Object> options, Callback<SignMessageResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {

            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signMessageInternal(currency, message, pin, options, false, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Checks sign-in again, since Bio callbacks arrive later. Options eip155, is_hex and legacy
     * are read as Booleans and confirmed_action_token as a String; absent or wrongly typed values
     * stay null. isWalletConnect picks the WalletConnect endpoint.
     */
    private void signMessageInternal(long currency, String message, PinPayload pin, Map<String, Object> options, boolean isWalletConnect, Callback<SignMessageResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        SignMessageRequest request = new SignMessageRequest();
        request.message = message;
        request.pin = pin;

        if (options != null) {
            request.eip155 = getBooleanParam(options, "eip155", null);
            request.isHex = getBooleanParam(options, "is_hex", null);
            request.legacy = getBooleanParam(options, "legacy", null);
            request.confirmedActionToken = getStringParam(options, "confirmed_action_token", null);
        }

        Call<SignMessageResponse> call;
        // The only difference between the two endpoints; the request body is the same.
        if (isWalletConnect) {
            call = api.walletConnectSignMessage(currency, request);
        } else {
            call = api.signMessage(currency, request);
        }
        call.enqueue(new ApiCallback<SignMessageResponse, SignMessageResult>(callback) {
            @Override
            protected void onSuccess(SignMessageResponse response) {
                SignMessageResult result = new SignMessageResult();
                result.signedMessage = response.signedMessage;

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Builds one price query per currency asking for every exchange currency listed in currency.
     * Private currencies are priced through their mapped public type and token address.
     */
    @Override
    public void getCurrencyPrice(Currency[] currencyInfos, String[] currency,
                                 Map<String, Map<String, Double>> tokenPriceListByCurrency,
                                 Callback<GetCurrencyPriceResult> callback) {

        ExchangeCurrency[] exchangeCurrencies = new ExchangeCurrency[currency.length];
        CryptoCurrencyInfoReq[] contracts = new CryptoCurrencyInfoReq[currencyInfos.length];

        for (int i = 0; i < currency.length; ++i) {
            exchangeCurrencies[i] = new ExchangeCurrency();
            exchangeCurrencies[i].exangeCurrency = currency[i];
        }

        for (int i = 0; i < currencyInfos.length; ++i) {
            contracts[i] = new CryptoCurrencyInfoReq();

            // Example: a private currency mapped to public type 5 and token A is queried as 5 and
            // A, not under its own ids.
            if (currencyInfos[i].isPrivate) {
                contracts[i].cryptoCurrency = currencyInfos[i].mapToPublicType;
                contracts[i].tokenAddress = currencyInfos[i].mapToPublicTokenAddress;
            } else {
                contracts[i].cryptoCurrency = currencyInfos[i].currency;
                contracts[i].tokenAddress = currencyInfos[i].tokenAddress;
            }
            // Every query shares the same ExchangeCurrency array object.
            contracts[i].currencyInfos = exchangeCurrencies;
        }

        CurrencyPriceRequest param = new CurrencyPriceRequest();
        param.currencies = contracts;
        getCurrencyPriceInternal(param, tokenPriceListByCurrency, callback);
    }

    /**
     * Wallet version of the same query; a private wallet is priced through mapToPublicCurrency and
     * mapToPublicTokenAddress.
     */
    @Override
    public void getCurrencyPrice(Wallet[] currencyInfos, String[] currency,
                                 final Map<String, Map<String, Double>> tokenPriceListByCurrency,
                                 Callback<GetCurrencyPriceResult> callback) {

        ExchangeCurrency[] exchangeCurrencies = new ExchangeCurrency[currency.length];
        CryptoCurrencyInfoReq[] contracts = new CryptoCurrencyInfoReq[currencyInfos.length];

        for (int i = 0; i < currency.length; ++i) {
            exchangeCurrencies[i] = new ExchangeCurrency();
            exchangeCurrencies[i].exangeCurrency = currency[i];
        }

        for (int i = 0; i < currencyInfos.length; ++i) {
            contracts[i] = new CryptoCurrencyInfoReq();

            if (currencyInfos[i].isPrivate) {
                contracts[i].cryptoCurrency = currencyInfos[i].mapToPublicCurrency;
                contracts[i].tokenAddress = currencyInfos[i].mapToPublicTokenAddress;
            } else {
                contracts[i].cryptoCurrency = currencyInfos[i].currency;
                contracts[i].tokenAddress = currencyInfos[i].tokenAddress;
            }
            contracts[i].currencyInfos = exchangeCurrencies;
        }

        CurrencyPriceRequest param = new CurrencyPriceRequest();
        param.currencies = contracts;
        getCurrencyPriceInternal(param, tokenPriceListByCurrency, callback);
    }

    /**
     * Fetches prices and fills currencyPrice with keys "crypto#token#exchange". Prices the server
     * gives as zero are derived afterwards from tokenPriceListByCurrency through an intermediate
     * currency when that map has a list for the exchange currency. A null price list gives an
     * empty result.
     */
    private void getCurrencyPriceInternal(CurrencyPriceRequest req, final Map<String, Map<String, Double>> tokenPriceListByCurrency, Callback<GetCurrencyPriceResult> callback) {
        api.getCurrencyPrice(req).enqueue(new ApiCallback<CurrencyPriceResponse, GetCurrencyPriceResult>(callback) {
            @Override
            protected void onSuccess(CurrencyPriceResponse response) {
                GetCurrencyPriceResult result = new GetCurrencyPriceResult();

                // Maps a "crypto#token#" prefix to the exchange currency that still needs
                // deriving. If one prefix has two zero-priced exchange currencies, only the later
                // one is kept.
                Map<String, String> shouldExchangeCurrency = new HashMap<>();
                if (response.prices == null) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                    return;
                }

                for (int i = 0; i < response.prices.length; ++i) {
                    for (int j = 0; j < response.prices[i].currencyInfos.length; ++j) {
                        // Key example: cryptoCurrency 5, token A and exchange currency USD give
                        // "5#A#USD".
                        String key = String.format("%d#%s#%s",
                                response.prices[i].cryptoCurrency,
                                response.prices[i].tokenAddress,
                                response.prices[i].currencyInfos[j].exchangeCurrency);
                        // A null price becomes 0.0 so the zero test below can unbox it.
                        if (response.prices[i].currencyInfos[j].price == null) {
                            response.prices[i].currencyInfos[j].price = 0.0;
                        }

                        // prices missing on the server are derived later through an intermediate currency
                        if (response.prices[i].currencyInfos[j].price == 0
                                && tokenPriceListByCurrency != null
                                && tokenPriceListByCurrency.get(response.prices[i].currencyInfos[j].exchangeCurrency) != null) {
                            shouldExchangeCurrency.put(String.format("%d#%s#",
                                    response.prices[i].cryptoCurrency,
                                    response.prices[i].tokenAddress),
                                    response.prices[i].currencyInfos[j].exchangeCurrency);
                        } else {
                            // Reached for nonzero prices, and for zero prices when no fallback
                            // list exists for that exchange currency, so 0 can appear in the
                            // result.
                            result.currencyPrice.put(key, response.prices[i].currencyInfos[j].price);
                        }
                    }
                }

                // Worked example: prefix "5#A#" needs TWD, the server gave "5#A#USD" as 2.0, and
                // tokenPriceListByCurrency maps TWD to the list {USD: 30.0}. The loop finds 2.0
                // under "5#A#USD" and stores "5#A#TWD" as 60.0.
                for (Map.Entry<String, String> entry : shouldExchangeCurrency.entrySet()) {
                    // Intermediate currencies with their rates to the target, tried in the map's
                    // iteration order.
                    Map<String, Double> priceList = tokenPriceListByCurrency.get(entry.getValue());

                    if (priceList != null) {
                        for (Map.Entry<String, Double> middlePrice : priceList.entrySet()) {

                            Double price = result.currencyPrice.get(String.format("%s%s", entry.getKey(), middlePrice.getKey()));
                            if (price == null || price == 0f) {
                                // If the price through this intermediate is missing or zero, the
                                // intermediate's own list is read with the prefix as key, and any
                                // value found is stored back under prefix plus intermediate.
                                Map<String, Double> reverseList = tokenPriceListByCurrency.get(middlePrice.getKey());
                                if (reverseList != null) {
                                    Double reverseValue = reverseList.get(entry.getKey());
                                    if (reverseValue != null) {
                                        price = reverseValue;
                                        result.currencyPrice.put(String.format("%s%s", entry.getKey(), middlePrice.getKey()), price);
                                    }
                                }
                            }

                            if (price != null && price != 0f) {
                                // Rounds to four decimals: 1.23456 times a rate of 1 scales to
                                // 12345.6, rounds to 12346 and divides back to 1.2346.
                                double scale = Math.pow(10, 4);
                                result.currencyPrice.put(String.format("%s%s", entry.getKey(), entry.getValue()),
                                        Math.round(price * middlePrice.getValue() * scale) / scale);
                                // Only the first intermediate with a usable price is applied.
                                break;
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Copies signedTx and the signature entries into a new HashMap; a null signature map gives an
     * empty one.
     */
    private SignedRawTxResult toSignedRawTxResult(SignedRawTxResponse response) {
        SignedRawTxResult result = new SignedRawTxResult();

        result.signedTx = response.signedTx;
        result.signatures = new HashMap<>();

        if (response.signatures != null) {
            for (String key : response.signatures.keySet()) {
                result.signatures.put(key, response.signatures.get(key));
            }
        }
        return result;
    }

    /**
     * Plaintext typed-data signing; a null PIN is rejected with invalidPinError.
     */
    @Override
    public void walletConnectSignTypedData(long currency, String typedData, String pinCode, Callback<SignedRawTxResult> callback) {
        warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signTypedDataInternal(currency, typedData, pin, callback);
    }

    /**
     * PinSecret typed-data signing.
     */
    @Override
    public void walletConnectSignTypedData(long currency, String typedData, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signTypedDataInternal(currency, typedData, pin, callback);
    }

    /**
     * Sms typed-data signing with a PinSecret.
     */
    @Override
    public void walletConnectSignTypedDataSms(String phone, String token, long currency, String typedData, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signTypedDataInternal(currency, typedData, pin, callback);
    }

    /**
     * Plaintext Sms typed-data signing; a null PIN is sealed as empty.
     */
    @Override
    public void walletConnectSignTypedDataSms(String phone, String token, long currency, String typedData, String pinCode, Callback<SignedRawTxResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signTypedDataInternal(currency, typedData, pin, callback);
    }

    /**
     * Bio typed-data signing with a PinSecret.
     */
    @Override
    public void walletConnectSignTypedDataBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String typedData, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signTypedDataInternal(currency, typedData, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio typed-data signing.
     */
    @Override
    public void walletConnectSignTypedDataBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String typedData, String pinCode, Callback<SignedRawTxResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signTypedDataInternal(currency, typedData, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Sends the typed data with the user id and currency for signing. The onResponse and onFailure
     * overrides only delegate to the base class, and no PIN lock is taken or pin token stored.
     */
    private void signTypedDataInternal(long currency, String typedData, PinPayload pin, Callback<SignedRawTxResult> callback) {
        SignTypedDataRequest req = new SignTypedDataRequest();
        req.userId = AuthImpl.getInstance().getUserId();
        req.currency = currency;
        req.typedData = typedData;
        req.pin = pin;
        api.walletConnectSignTypedData(currency, req).enqueue(new ApiCallback<SignedRawTxResponse, SignedRawTxResult>(callback) {

            @Override
            public void onResponse(Call<SignedRawTxResponse> call, Response<SignedRawTxResponse> response) {
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<SignedRawTxResponse> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            protected void onSuccess(SignedRawTxResponse response) {
                SignedRawTxResult result = toSignedRawTxResult(response);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext transaction signing with no null test; a null PIN is sealed as empty.
     */
    @Override
    public void walletConnectSignTransaction(long currency, String transaction, String pinCode, Callback<SignedRawTxResult> callback) {
        warnPlaintextDeprecated();
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signTransactionInternal(currency, transaction, pin, callback);
    }

    /**
     * PinSecret transaction signing.
     */
    @Override
    public void walletConnectSignTransaction(long currency, String transaction, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signTransactionInternal(currency, transaction, pin, callback);
    }

    /**
     * Sms transaction signing with a PinSecret.
     */
    @Override
    public void walletConnectSignTransactionSms(String phone, String token, long currency, String transaction, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signTransactionInternal(currency, transaction, pin, callback);
    }

    /**
     * Plaintext Sms transaction signing.
     */
    @Override
    public void walletConnectSignTransactionSms(String phone, String token, long currency, String transaction, String pinCode, Callback<SignedRawTxResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signTransactionInternal(currency, transaction, pin, callback);
    }

    /**
     * Bio transaction signing with a PinSecret.
     */
    @Override
    public void walletConnectSignTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String transaction, PinSecret pinSecret, Callback<SignedRawTxResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signTransactionInternal(currency, transaction, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio transaction signing.
     */
    @Override
    public void walletConnectSignTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String transaction, String pinCode, Callback<SignedRawTxResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signTransactionInternal(currency, transaction, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Same shape as signTypedDataInternal, but it sends a transaction string to the WalletConnect
     * transaction-signing endpoint.
     */
    private void signTransactionInternal(long currency, String transaction, PinPayload pin, Callback<SignedRawTxResult> callback) {
        SignTransactionRequest req = new SignTransactionRequest();
        req.userId = AuthImpl.getInstance().getUserId();
        req.currency = currency;
        req.transaction = transaction;
        req.pin = pin;
        api.walletConnectSignTransaction(currency, req).enqueue(new ApiCallback<SignedRawTxResponse, SignedRawTxResult>(callback) {

            @Override
            public void onResponse(Call<SignedRawTxResponse> call, Response<SignedRawTxResponse> response) {
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<SignedRawTxResponse> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            protected void onSuccess(SignedRawTxResponse response) {
                SignedRawTxResult result = toSignedRawTxResult(response);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext message signing routed to the WalletConnect endpoint by passing true.
     */
    @Override
    public void walletConnectSignMessage(long currency, String message, String pinCode, Map<String, Object> options, Callback<SignMessageResult> callback) {
        warnPlaintextDeprecated();
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signMessageInternal(currency, message, pin, options, true, callback);
    }

    /**
     * PinSecret form, WalletConnect endpoint.
     */
    @Override
    public void walletConnectSignMessage(long currency, String message, PinSecret pinSecret, Map<String, Object> options, Callback<SignMessageResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, "", "", "");
        signMessageInternal(currency, message, pin, options, true, callback);
    }

    /**
     * Sms form with a PinSecret, WalletConnect endpoint.
     */
    @Override
    public void walletConnectSignMessageSms(String phone, String token, long currency, String message, PinSecret pinSecret, Map<String, Object> options, Callback<SignMessageResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signMessageInternal(currency, message, pin, options, true, callback);
    }

    /**
     * Plaintext Sms form, WalletConnect endpoint.
     */
    @Override
    public void walletConnectSignMessageSms(String phone, String token, long currency, String message, String pinCode, Map<String, Object> options, Callback<SignMessageResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        PinPayload pin = buildPinPayload(pinCode, phone, "", token);
        signMessageInternal(currency, message, pin, options, true, callback);
    }

    /**
     * Bio form with a PinSecret, WalletConnect endpoint.
     */
    @Override
    public void walletConnectSignMessageBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String message, PinSecret pinSecret, Map<String, Object> options, Callback<SignMessageResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {

            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signMessageInternal(currency, message, pin, options, true, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio form, WalletConnect endpoint.
     */
    @Override
    public void walletConnectSignMessageBio(FragmentActivity activity, String otpCode, String otpRef, long currency, String message, String pinCode, Map<String, Object> options, Callback<SignMessageResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {

            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                signMessageInternal(currency, message, pin, options, true, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Broadcasts a signed transaction through the WalletConnect endpoint for a currency rather
     * than a wallet id.
     */
    @Override
    public void walletConnectSendSignedTransaction(long currency, String signedTx, final Callback<SendSignedTxResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        SignedTxRequest req = new SignedTxRequest();
        req.signedTx = signedTx;
        api.walletConnectSendSignedTransaction(currency, req).enqueue(new ApiCallback<SendSignedTxResponse, SendSignedTxResult>(callback) {
            @Override
            protected void onSuccess(SendSignedTxResponse response) {
                SendSignedTxResult result = new SendSignedTxResult();
                result.state = response.state;
                result.txid = response.txid;

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Stores a raw JSON tender transaction for a wallet. The pinSecret string is put into the
     * request as given, not sealed like the PIN payloads, and only the uuid comes back.
     */
    @Override
    public void addTenderTransaction(String pinSecret, long walletId, String rawJson, final Callback<AddTenderTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        TenderTransactionRequest reqTender = new TenderTransactionRequest();
        reqTender.pinSecret = pinSecret;
        reqTender.rawJson = rawJson;
        api.addTenderTransaction(walletId, reqTender).enqueue(new ApiCallback<TenderTransactionResponse, AddTenderTransactionResult>(callback) {
            @Override
            protected void onSuccess(TenderTransactionResponse response) {
                AddTenderTransactionResult result = new AddTenderTransactionResult();
                result.uuid = response.uuid;
                callback.onResult(result);
            }
        });
    }

    /**
     * Calls the same endpoint as addTenderTransaction with an empty request, no secret or JSON,
     * and returns only the uuid.
     */
    @Override
    public void getTenderTransactionUuid(long walletId, final Callback<AddTenderTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        TenderTransactionRequest reqTender = new TenderTransactionRequest();
        api.addTenderTransaction(walletId, reqTender).enqueue(new ApiCallback<TenderTransactionResponse, AddTenderTransactionResult>(callback) {
            @Override
            protected void onSuccess(TenderTransactionResponse response) {
                AddTenderTransactionResult result = new AddTenderTransactionResult();
                result.uuid = response.uuid;
                callback.onResult(result);
            }
        });
    }

    /**
     * Pages tender transactions. wallet_ids must be a Long[] (a long[] is skipped), tender_name
     * and out_method Strings, and start_time and end_time Long values; an Integer time is ignored,
     * unlike in getHistory.
     */
    @Override
    public void getTenderTransactions(String pinSecret, final int start, int rows, Map<String, Object> params, final Callback<GetTenderTransactionsResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        TenderTransactionsRequest req = new TenderTransactionsRequest();
        req.start = start;
        req.rows = rows;
        req.pinSecret = pinSecret;

        if (params != null) {
            if (params.containsKey("wallet_ids")) {
                Object value = params.get("wallet_ids");
                if (value instanceof Long[]) {
                    req.walletIds = (Long[]) value;
                }
            }
            if (params.containsKey("tender_name")) {
                Object value = params.get("tender_name");
                if (value instanceof String) {
                    req.tenderName = (String) value;
                }
            }
            if (params.containsKey("start_time")) {
                Object value = params.get("start_time");
                if (value instanceof Long) {
                    req.startTime = (Long) value;
                }
            }
            if (params.containsKey("end_time")) {
                Object value = params.get("end_time");
                if (value instanceof Long) {
                    req.endTime = (Long) value;
                }
            }
            if (params.containsKey("out_method")) {
                Object value = params.get("out_method");
                if (value instanceof String) {
                    req.outMethod = (String) value;
                }
            }
        }

        api.getTenderTransactions(req).enqueue(new ApiCallback<TenderTransactionsResponse, GetTenderTransactionsResult>(callback) {
            @Override
            protected void onSuccess(TenderTransactionsResponse response) {
                GetTenderTransactionsResult result = new GetTenderTransactionsResult();
                result.start = start;
                result.total = response.total;

                if (response.items != null) {
                    List<TenderTransactionItem> items = new ArrayList<>();
                    for (TenderTransactionsResponse.Item info : response.items) {
                        TenderTransactionItem item = new TenderTransactionItem();
                        item.transactionId = info.transactionId;
                        item.rawJson = info.rawJson;
                        item.createTime = info.createTime;
                        // Response fields are copied one to one; a null item list leaves
                        // result.items at its default.
                        item.inCurrecny = info.inCurrency;
                        item.inQuantity = info.inQuantity;
                        item.outCurrecny = info.outCurrency;
                        item.outQuantity = info.outQuantity;
                        item.createTime = info.createTime;
                        item.status = info.status;
                        items.add(item);
                    }
                    result.items = items.toArray(new TenderTransactionItem[0]);
                }

                callback.onResult(result);
            }
        });
    }

    /**
     * API history with no filters.
     */
    @Override
    public void getWalletConnectApiHistory(long walletId, int start, int rows, Callback<GetApiHistoryResult> callback) {
        getWalletConnectApiHistory(walletId, start, rows, new HashMap<String, Object>(), callback);
    }

    /**
     * Returns the signed transaction stored for a WalletConnect txno.
     */
    @Override
    public void getWalletConnectSignedTx(long walletId, String txno, final Callback<GetWalletConnectSignedTxResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        WalletConnectTxRequest req = new WalletConnectTxRequest();
        req.txno = txno;

        api.getWalletConnectSignedTx(walletId, req).enqueue(new ApiCallback<WalletConnectSignedTxResponse, GetWalletConnectSignedTxResult>(callback) {
            @Override
            protected void onSuccess(WalletConnectSignedTxResponse response) {
                GetWalletConnectSignedTxResult result = new GetWalletConnectSignedTxResult();
                result.signedTx = response.signedTx;
                callback.onResult(result);
            }
        });
    }

    /**
     * Returns the unsigned data stored for a WalletConnect txno.
     */
    @Override
    public void getWalletConnectUnsignedData(long walletId, String txno, final Callback<GetWalletConnectUnsignedDataResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        WalletConnectTxRequest req = new WalletConnectTxRequest();
        req.txno = txno;

        api.getWalletConnectUnsignedData(walletId, req).enqueue(new ApiCallback<WalletConnectUnsignedDataResponse, GetWalletConnectUnsignedDataResult>(callback) {
            @Override
            protected void onSuccess(WalletConnectUnsignedDataResponse response) {
                GetWalletConnectUnsignedDataResult result = new GetWalletConnectUnsignedDataResult();
                result.unsignedData = response.unsignedData;
                callback.onResult(result);
            }
        });
    }

    /**
     * Pages a wallet's WalletConnect API calls. api_name must be a String and the times Long
     * values; other types are ignored.
     */
    @Override
    public void getWalletConnectApiHistory(long walletId, final int start, int rows, Map<String, Object> params, final Callback<GetApiHistoryResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        ApiHistoryRequest req = new ApiHistoryRequest();
        req.start = start;
        req.rows = rows;

        if (params != null) {
            if (params.containsKey("api_name")) {
                Object value = params.get("api_name");
                if (value instanceof String) {
                    req.apiName = (String) value;
                }
            }
            if (params.containsKey("start_time")) {
                Object value = params.get("start_time");
                if (value instanceof Long) {
                    req.startTime = (Long) value;
                }
            }
            if (params.containsKey("end_time")) {
                Object value = params.get("end_time");
                if (value instanceof Long) {
                    req.endTime = (Long) value;
                }
            }
        }

        api.getWalletConnectApiHistory(walletId, req).enqueue(new ApiCallback<ApiHistoryResponse, GetApiHistoryResult>(callback) {
            @Override
            protected void onSuccess(ApiHistoryResponse response) {
                GetApiHistoryResult result = new GetApiHistoryResult();
                result.start = start;
                result.total = response.total;

                if (response.items != null) {
                    List<ApiHistoryItem> items = new ArrayList<>();
                    for (ApiHistoryResponse.Item info : response.items) {
                        ApiHistoryItem item = new ApiHistoryItem();
                        item.walletId = info.walletId;
                        item.apiName = info.apiName;
                        item.createTime = info.createTime;
                        item.walletName = info.walletName;
                        item.userId = info.userId;
                        item.userName = info.userName;
                        item.userEmail = info.userEmail;
                        item.txid = info.txid;
                        item.message = info.message;
                        item.accessId = info.accessId;
                        // Worked out by toApiHistoryStatus, not copied from the item.
                        item.status = WalletsImpl.this.toApiHistoryStatus(info);
                        item.nonce = info.nonce;
                        item.gasPrice = info.gasPrice;
                        item.gasLimit = info.gasLimit;
                        item.tokenAddress = info.tokenAddress;
                        items.add(item);
                    }
                    result.apiHistoryItems = items.toArray(new ApiHistoryItem[0]);
                }

                callback.onResult(result);
            }
        });
    }

    /**
     * An entry without a txid reports DONE's ordinal whatever the server says; an entry with a
     * txid keeps the server's status.
     */
    private int toApiHistoryStatus(ApiHistoryResponse.Item info) {
        if (TextUtils.isEmpty(info.txid)) {
            return ApiHistoryItem.Status.DONE.ordinal();
        } else {
            return info.status;
        }
    }

    /**
     * Returns the wallet ids the server lists for WalletConnect sync; a null list becomes an empty
     * long array.
     */
    @Override
    public void walletConnectSync(final Callback<WalletConnectSyncResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.walletConnectSync().enqueue(new ApiCallback<WalletConnectSyncResponse, WalletConnectSyncResult>(callback) {
            @Override
            protected void onSuccess(WalletConnectSyncResponse response) {
                WalletConnectSyncResult result = new WalletConnectSyncResult();
                result.walletIds = response.walletIds == null ? new long[0] : response.walletIds;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Returns the server's nonce for one wallet.
     */
    @Override
    public void getNonce(long walletId, final Callback<GetNonceResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getNonce(walletId).enqueue(new ApiCallback<NonceResponse, GetNonceResult>(callback) {
            @Override
            protected void onSuccess(NonceResponse response) {
                GetNonceResult result = new GetNonceResult();
                result.nonce = response.nonce;

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Plaintext cancel of a WalletConnect transaction; a null PIN is rejected before sign-in is
     * checked.
     */
    @Override
    public void cancelWalletConnectTransaction(long walletId, String txno, String txid, String pinCode, Callback<CreateTransactionResult> callback) {
        warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        cancelWalletConnectInternal(walletId, txno, txid, buildPinPayload(pinCode, "", "", ""), callback);
    }

    /**
     * PinSecret cancel.
     */
    @Override
    public void cancelWalletConnectTransaction(long walletId, String txno, String txid, PinSecret pinSecret, Callback<CreateTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        cancelWalletConnectInternal(walletId, txno, txid, buildPinPayload(pinCode, "", "", ""), callback);
    }

    /**
     * Sms cancel with a PinSecret.
     */
    @Override
    public void cancelWalletConnectTransactionSms(String phone, String token, long walletId, String txno, String txid, PinSecret pinSecret, Callback<CreateTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        cancelWalletConnectInternal(walletId, txno, txid, buildPinPayload(pinCode, phone, "", token), callback);
    }

    /**
     * Plaintext Sms cancel.
     */
    @Override
    public void cancelWalletConnectTransactionSms(String phone, String token, long walletId, String txno, String txid, String pinCode, Callback<CreateTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        cancelWalletConnectInternal(walletId, txno, txid, buildPinPayload(pinCode, phone, "", token), callback);
    }

    /**
     * Bio cancel with a PinSecret; the cancel waits for the biometric signature.
     */
    @Override
    public void cancelWalletConnectTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txno, String txid, PinSecret pinSecret, Callback<CreateTransactionResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if (pinCode == null) {
            return;
        }
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                cancelWalletConnectInternal(walletId, txno, txid, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Plaintext Bio cancel.
     */
    @Override
    public void cancelWalletConnectTransactionBio(FragmentActivity activity, String otpCode, String otpRef, long walletId, String txno, String txid, String pinCode, Callback<CreateTransactionResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        getSignedActionToken(activity, otpCode, otpRef, new Callback<GetSignedActionTokenResult>() {
            public void onSignedActionToken(GetSignedActionTokenResult result) {
                PinPayload pin = buildPinPayload(pinCode, result.actionToken, result.signature, "");
                cancelWalletConnectInternal(walletId, txno, txid, pin, callback);
            }

            @Override
            public void onResult(GetSignedActionTokenResult result) {
                onSignedActionToken(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Same lock and pin-token handling as createTransactionInternal; the result also carries the
     * signed transaction and the fee actually charged.
     */
    private void cancelWalletConnectInternal(long walletId, String txno, String txid, PinPayload pin, final Callback<CreateTransactionResult> callback) {
        if (!AuthImpl.getInstance().checkNotLocked(callback)) {
            return;
        }
        CancelWalletConnectTransactionRequest req = new CancelWalletConnectTransactionRequest();
        req.txno = txno;
        req.txid = txid;
        req.pin = pin;
        PinLockManager.lock();
        api.cancelWalletConnectTransaction(walletId, req).enqueue(new ApiCallback<CreateTransactionResponse, CreateTransactionResult>(callback) {

            @Override
            public void onResponse(Call<CreateTransactionResponse> call, Response<CreateTransactionResponse> response) {
                PinLockManager.unlock();
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CreateTransactionResponse> call, Throwable t) {
                PinLockManager.unlock();
                super.onFailure(call, t);
            }

            @Override
            protected void onSuccess(CreateTransactionResponse response) {
                AuthImpl.getInstance().setPinToken(response.pinToken);
                CreateTransactionResult result = new CreateTransactionResult();
                result.txno = response.txno;
                result.txid = response.txid;
                result.signedTx = response.signedTx;
                result.realFee = response.realFee;
                callback.onResult(result);
            }
        });
    }

    /**
     * Fetches an action token without a sign-in check and without a biometric signature.
     */
    @Override
    public void getActionToken(final Callback<GetActionTokenResult> callback) {
        api.getActionToken().enqueue(new ApiCallback<ActionTokenResponse, GetActionTokenResult>(callback) {
            @Override
            protected void onSuccess(ActionTokenResponse response) {
                GetActionTokenResult result = new GetActionTokenResult();
                result.actionToken = response.actionToken;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Checks sign-in and the sensor, creates a key pair under getKeyAlias and uploads its public
     * key. A null public key from key creation is reported as biometricUnsupportedError before any
     * request.
     */
    @Override
    public void registerPubkey(final Callback<RegisterPubkeyResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        if (!checkBiometric(callback)) {
            return;
        }
        RegisterPubkeyRequest req = new RegisterPubkeyRequest();
        String pub = BiometricUtil.createKeys(getKeyAlias());

        if (pub == null) {
            MainThread.postError(callback, ErrorCodes.biometricUnsupportedError);
            return;
        }
        req.pubkey = pub;
        api.registerPubkey(req).enqueue(new ApiCallback<RegisterPubkeyResponse, RegisterPubkeyResult>(callback) {
            @Override
            protected void onSuccess(RegisterPubkeyResponse response) {
                if (callback != null) {
                    callback.onResult(new RegisterPubkeyResult());
                }
            }
        });
    }

    /**
     * Reports the device's biometric type as an integer; no sign-in check is made.
     */
    @Override
    public void updateDeviceInfo(int deviceType, Callback<UpdateDeviceInfoResult> callback) {
        UpdateDeviceInfoRequest req = new UpdateDeviceInfoRequest();
        req.deviceType = deviceType;
        api.updateDeviceInfo(req).enqueue(new ApiCallback<UpdateDeviceInfoResponse, UpdateDeviceInfoResult>(callback) {
            @Override
            protected void onSuccess(UpdateDeviceInfoResponse response) {
                if (callback != null) {
                    callback.onResult(new UpdateDeviceInfoResult());
                }
            }
        });
    }

    /**
     * Sends the BiometricsType ordinal: FINGER when a sensor is available, NONE otherwise.
     */
    @Override
    public void updateDeviceInfo(Context context, Callback<UpdateDeviceInfoResult> callback) {
        updateDeviceInfo(getBiometricsType(context).ordinal(), callback);
    }

    /**
     * Only two outcomes: FINGER when BiometricUtil finds a usable sensor, NONE otherwise.
     */
    @Override
    public BiometricsType getBiometricsType(Context context) {
        return (BiometricUtil.isSensorAvailable(context)) ? BiometricsType.FINGER : BiometricsType.NONE;
    }

    /**
     * Local check for a key under the current alias; it does not ask the server whether that key
     * was registered.
     */
    @Override
    public boolean isBioKeyExist() {
        return BiometricUtil.doesBiometricKeyExist(getKeyAlias());
    }

    /**
     * Two steps: fetch an action token from the server, then have BiometricUtil sign it with the
     * alias key using the activity and OTP values. The result pairs the token with its signature
     * for the Bio flows' payload builders.
     */
    @Override
    public void getSignedActionToken(final FragmentActivity activity, final String otpCode, final String otpRef, final Callback<GetSignedActionTokenResult> callback) {
        if (!checkBiometric(callback)) {
            return;
        }
        api.getActionToken().enqueue(new ApiCallback<ActionTokenResponse, GetSignedActionTokenResult>(callback) {
            @Override
            protected void onSuccess(final ActionTokenResponse response) {
                final GetSignedActionTokenResult result = new GetSignedActionTokenResult();
                BiometricUtil.signWithBiometric(getKeyAlias(), activity, otpCode, otpRef, response.actionToken, new CreateSignatureCallback() {
                    @Override
                    public void onCreateSignatureSuccess(String signature) {
                        // Filled only once the signature exists, so callers never see a token
                        // without its signature.
                        result.actionToken = response.actionToken;
                        result.signature = signature;
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }

                    @Override
                    public void onCreateSignatureFail(int errorCode, @NonNull CharSequence message, boolean showSmsVerify) {
                        if (callback != null) {
                            String text = (String) message;
                            // A failure message equal to otpRef is reported as code -7 with otpRef
                            // as its text; any other message becomes code -1. otpRef must be
                            // non-null, and the message must be a String for the cast above.
                            if (otpRef.equals(text)) {
                                callback.onError(new ApiErrorImpl(otpRef, -7));
                            } else {
                                callback.onError(new ApiErrorImpl(text, -1));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * SMS code for transaction confirmation, sent as the ordinal of SMS_VERIFY_OTP.
     */
    @Override
    public void getTransactionSmsCode(long currency, Callback<GetActionTokenResult> callback) {
        getSmsCode(OtpType.SMS_VERIFY_OTP.ordinal(), currency, callback);
    }

    /**
     * SMS code for login, sent as the ordinal of SMS_LOGIN_OTP.
     */
    @Override
    public void getLoginSmsCode(long currency, Callback<GetActionTokenResult> callback) {
        getSmsCode(OtpType.SMS_LOGIN_OTP.ordinal(), currency, callback);
    }

    /**
     * Requests an action token bound to a message, with the request type fixed at 242.
     */
    @Override
    public void getSignMessageActionToken(String message, Callback<GetActionTokenResult> callback) {
        ActionTokenRequest req = new ActionTokenRequest();
        req.type = 242;
        req.message = message;
        getActionTokenInternal(req, callback);
    }

    /**
     * Requests an action token from a prepared request and returns only the token.
     */
    private void getActionTokenInternal(ActionTokenRequest req, final Callback<GetActionTokenResult> callback) {
        api.requestActionToken(req).enqueue(new ApiCallback<ActionTokenResponse, GetActionTokenResult>(callback) {
            @Override
            protected void onSuccess(ActionTokenResponse response) {
                GetActionTokenResult result = new GetActionTokenResult();
                result.actionToken = response.actionToken;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Asks the server to send an SMS code for the given operation and currency; the reply's action
     * token is returned.
     */
    @Override
    public void getSmsCode(int operationType, long currency, Callback<GetActionTokenResult> callback) {
        SmsCodeRequest req = new SmsCodeRequest();
        req.currency = currency;
        req.operationType = operationType;
        api.getSmsCode(req).enqueue(new ApiCallback<ActionTokenResponse, GetActionTokenResult>(callback) {
            @Override
            protected void onSuccess(ActionTokenResponse response) {
                GetActionTokenResult result = new GetActionTokenResult();
                result.actionToken = response.actionToken;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Copies each product field by field in the server's order; a null array gives an empty one,
     * and the title goes through toI18nStr.
     */
    private FinancialProduct[] toFinancialProducts(FinancialProductInfo[] infos) {
        List<FinancialProduct> products = new ArrayList<>();
        if (infos == null) {
            return new FinancialProduct[0];
        }
        for (FinancialProductInfo info : infos) {
            FinancialProduct item = new FinancialProduct();
            item.uuid = info.uuid;
            item.kind = FinancialProduct.getKind(info.kind);

            item.publicCurrency = info.publicCurrency;
            item.publicTokenAddress = info.publicTokenAddress;
            item.publicName = info.publicName;

            item.title = toI18nStr(info.title);

            item.userReward = info.userReward;
            item.userDeposit = info.userDeposit;
            item.userTotal = info.userTotal;
            item.userWaitToWithdraw = info.userWaitToWithdraw;

            item.allReward = info.allReward;
            item.allDeposit = info.allDeposit;
            item.allTotal = info.allTotal;
            item.userCount = info.userCount;
            item.userPercent = info.userPercent;
            item.maxUsers = info.maxUsers;

            item.minDeposit = info.minDeposit;
            item.maxDeposit = info.maxDeposit;
            item.rate = info.rate;
            item.ratePercent = info.ratePercent;

            item.currency = info.currency;
            item.tokenAddress = info.tokenAddress;

            item.isNeedApprove = info.isNeedApprove;
            item.isCanWithdraw = info.isCanWithdraw;
            item.isCanEarlyWithdraw = info.isCanEarlyWithdraw;
            item.isCanWithdrawReward = info.isCanWithdrawReward;
            item.isCanDeposit = info.isCanDeposit;

            item.startTimestamp = info.startTimestamp;
            item.endTimestamp = info.endTimestamp;
            item.rewardTimestamp = info.rewardTimestamp;
            products.add(item);
        }
        return products.toArray(new FinancialProduct[0]);
    }

    /**
     * Same copy for a uuid-keyed map. Null early-withdraw and reward-withdraw flags default to
     * false; a null map gives an empty map.
     */
    private HashMap<String, FinancialProduct> toFinancialProductMap(HashMap<String, FinancialProductInfo> products) {
        HashMap<String, FinancialProduct> results = new HashMap<>();
        if (products == null) {
            return results;
        }
        for (Map.Entry<String, FinancialProductInfo> entry : products.entrySet()) {
            FinancialProduct item = new FinancialProduct();
            FinancialProductInfo info = entry.getValue();
            item.uuid = info.uuid;
            item.kind = FinancialProduct.getKind(info.kind);

            item.publicCurrency = info.publicCurrency;
            item.publicTokenAddress = info.publicTokenAddress;
            item.publicName = info.publicName;

            item.title = toI18nStr(info.title);

            item.userReward = info.userReward;
            item.userDeposit = info.userDeposit;
            item.userTotal = info.userTotal;
            item.userWaitToWithdraw = info.userWaitToWithdraw;

            item.allReward = info.allReward;
            item.allDeposit = info.allDeposit;
            item.allTotal = info.allTotal;
            item.userCount = info.userCount;
            item.userPercent = info.userPercent;
            item.maxUsers = info.maxUsers;

            item.minDeposit = info.minDeposit;
            item.maxDeposit = info.maxDeposit;
            item.rate = info.rate;
            item.ratePercent = info.ratePercent;

            item.currency = info.currency;
            item.tokenAddress = info.tokenAddress;

            item.isNeedApprove = info.isNeedApprove;
            item.isCanWithdraw = info.isCanWithdraw;
            item.isCanEarlyWithdraw = info.isCanEarlyWithdraw != null ? info.isCanEarlyWithdraw : false;
            item.isCanWithdrawReward = info.isCanWithdrawReward != null ? info.isCanWithdrawReward : false;
            item.isCanDeposit = info.isCanDeposit;

            item.startTimestamp = info.startTimestamp;
            item.endTimestamp = info.endTimestamp;
            item.rewardTimestamp = info.rewardTimestamp;
            results.put(entry.getKey(), item);
        }
        return results;
    }

    /**
     * A null text becomes an empty I18nStr, so product titles are never null.
     */
    private I18nStr toI18nStr(I18nText text) {
        if (text == null) {
            return new I18nStr();
        }
        I18nStr str = new I18nStr();
        str.en = text.en;
        str.tw = text.tw;
        str.cn = text.cn;
        return str;
    }

    /**
     * Copies history entries. A null end time becomes 0 and each null permission flag becomes
     * false; a null array gives an empty one.
     */
    private FinancialHistory[] toFinancialHistories(FinancialHistoryResponse.History[] infos) {
        List<FinancialHistory> histories = new ArrayList<>();
        if (infos == null) {
            return new FinancialHistory[0];
        }
        for (FinancialHistoryResponse.History info : infos) {
            FinancialHistory item = new FinancialHistory();

            item.productUuid = info.productUuid;
            item.uuid = info.uuid;
            item.status = FinancialHistory.getStatus(info.status);

            item.userReward = info.userReward;
            item.userDeposit = info.userDeposit;
            item.userTotal = info.userTotal;
            item.userWaitToWithdraw = info.userWaitToWithdraw;

            item.startTimestamp = info.startTimestamp;
            item.endTimestamp = info.endTimestamp == null ? 0 : info.endTimestamp;
            item.rewardTimestamp = info.rewardTimestamp;
            item.isNeedApprove = info.isNeedApprove == null ? false : info.isNeedApprove;
            item.isCanWithdraw = info.isCanWithdraw == null ? false : info.isCanWithdraw;
            item.isCanWithdrawReward = info.isCanWithdrawReward == null ? false : info.isCanWithdrawReward;
            item.isCanEarlyWithdraw = info.isCanEarlyWithdraw == null ? false : info.isCanEarlyWithdraw;
            item.isCanDeposit = info.isCanDeposit == null ? false : info.isCanDeposit;

            item.orderId = info.orderId;
            histories.add(item);
        }
        return histories.toArray(new FinancialHistory[0]);
    }

    /**
     * Sends the requested product list kinds as one comma-separated parameter and splits the reply
     * into four groups, each converted by toFinancialProducts.
     */
    @Override
    public void getFinancialProducts(int[] listKind, final Callback<GetFinancialProductsResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        StringBuilder param = new StringBuilder();
        for (int i = 0; i < listKind.length; ++i) {
            // All overrides the list: [2, All, 3] sends only All's value, dropping kinds before it
            // and ignoring those after; [2, 3] sends "2,3".
            if (listKind[i] == FinancialProduct.ListKind.All.getValue()) {
                param = new StringBuilder();
                param.append(listKind[i]);
                break;
            } else {
                param.append(listKind[i]);
                if (i < listKind.length - 1) {
                    param.append(",");
                }
            }
        }
        api.getFinancialProducts(param.toString()).enqueue(new ApiCallback<FinancialProductsResponse, GetFinancialProductsResult>(callback) {
            @Override
            protected void onSuccess(FinancialProductsResponse response) {
                GetFinancialProductsResult result = new GetFinancialProductsResult();
                result.userDeposits = toFinancialProducts(response.userDeposits);
                result.demandDeposits = toFinancialProducts(response.demandDeposits);
                result.fixedDeposits = toFinancialProducts(response.fixedDeposits);
                result.campaign = toFinancialProducts(response.campaign);
                callback.onResult(result);
            }
        });
    }

    /**
     * History by list kind and page token; products arrive keyed by uuid so histories can refer to
     * them through productUuid.
     */
    @Override
    public void getFinancialHistory(int listKind, String page, final Callback<GetFinancialHistoryResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        api.getFinancialHistory(listKind, page).enqueue(new ApiCallback<FinancialHistoryResponse, GetFinancialHistoryResult>(callback) {
            @Override
            protected void onSuccess(FinancialHistoryResponse response) {
                GetFinancialHistoryResult result = new GetFinancialHistoryResult();
                result.products = toFinancialProductMap(response.products);
                result.histories = toFinancialHistories(response.histories);
                result.kind = FinancialHistory.getListKind(response.kind);
                result.prevPage = response.prevPage;
                result.nextPage = response.nextPage;
                callback.onResult(result);
            }
        });
    }

    /**
     * Same mapping for the page-and-kind endpoint, with both values sent as strings.
     */
    @Override
    public void getFinancialHistory(String page, String kind, final Callback<GetFinancialHistoryResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        api.getFinancialHistoryPage(page, kind).enqueue(new ApiCallback<FinancialHistoryResponse, GetFinancialHistoryResult>(callback) {
            @Override
            protected void onSuccess(FinancialHistoryResponse response) {
                GetFinancialHistoryResult result = new GetFinancialHistoryResult();
                result.products = toFinancialProductMap(response.products);
                result.histories = toFinancialHistories(response.histories);
                result.kind = FinancialHistory.getListKind(response.kind);
                result.prevPage = response.prevPage;
                result.nextPage = response.nextPage;
                callback.onResult(result);
            }
        });
    }

    /**
     * An empty or null productId uses the order-only endpoint; otherwise the order is looked up
     * within that product.
     */
    @Override
    public void getFinancialOrder(String orderId, String productId, final Callback<GetFinancialOrderResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        Call<FinancialOrderResponse> call;
        if (TextUtils.isEmpty(productId)) {
            call = api.getFinancialOrder(orderId);
        } else {
            call = api.getFinancialOrderOfProduct(orderId, productId);
        }
        call.enqueue(new ApiCallback<FinancialOrderResponse, GetFinancialOrderResult>(callback) {
            @Override
            protected void onSuccess(FinancialOrderResponse response) {
                GetFinancialOrderResult result = new GetFinancialOrderResult();
                result.productUuid = response.productUuid;
                result.uuid = response.uuid;
                result.kind = FinancialProduct.getKind(response.kind);
                result.userReward = response.userReward;
                result.userDeposit = response.userDeposit;
                result.userTotal = response.userTotal;
                result.earlyReward = response.earlyReward;
                result.earlyTotal = response.earlyTotal;
                callback.onResult(result);
            }
        });
    }

    /**
     * Copies one bonus. A null rewards array leaves bonus.rewards unset; otherwise each reward's
     * amount and source user code are copied.
     */
    private FinancialBonus toFinancialBonus(FinancialBonusResponse.Bonus information) {
        FinancialBonus bonus = new FinancialBonus();
        bonus.publicCurrency = information.publicCurrency;
        bonus.publicTokenAddress = information.publicTokenAddress;
        bonus.publicName = information.publicName;
        bonus.kind = FinancialBonus.getKind(information.kind);
        bonus.isAlreadyWithdrawn = information.isAlreadyWithdrawn;
        bonus.currency = information.currency;
        bonus.tokenAddress = information.tokenAddress;
        bonus.uuid = information.uuid;
        bonus.lastTimestamp = information.lastTimestamp;
        if (information.rewards != null) {
            bonus.rewards = new FinancialReward[information.rewards.length];
            for (int i = 0; i < bonus.rewards.length; ++i) {
                bonus.rewards[i] = new FinancialReward();
                bonus.rewards[i].amount = information.rewards[i].amount;
                bonus.rewards[i].fromUserCode = information.rewards[i].fromUserCode;
            }
        }
        return bonus;
    }

    /**
     * Copies one address's tags. A null tag array becomes empty, and providers are copied into a
     * new map that is empty when none are sent.
     */
    private AddressTags toAddressTags(AddressesTagsResponse.Tags info) {

        AddressTags tags = new AddressTags();
        tags.blackList = info.blackList;
        tags.whiteList = info.whiteList;

        if (info.tags == null) {
            tags.tags = new String[0];
        } else {
            tags.tags = info.tags;
        }

        tags.providers = new HashMap<>();
        if (info.providers != null) {
            for (String key : info.providers.keySet()) {
                tags.providers.put(key, info.providers.get(key));
            }
        }

        tags.provider = info.provider;
        tags.score = info.score;
        return tags;
    }

    /**
     * Converts each bonus entry; a null list gives an empty array.
     */
    @Override
    public void getFinancialBonusList(final Callback<GetFinancialBonusResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getFinancialBonusList().enqueue(new ApiCallback<FinancialBonusResponse, GetFinancialBonusResult>(callback) {
            @Override
            protected void onSuccess(FinancialBonusResponse response) {
                GetFinancialBonusResult result = new GetFinancialBonusResult();
                if (response.bonusList == null) {
                    result.bonusList = new FinancialBonus[0];
                } else {
                    result.bonusList = new FinancialBonus[response.bonusList.length];
                    for (int i = 0; i < response.bonusList.length; ++i) {
                        result.bonusList[i] = toFinancialBonus(response.bonusList[i]);
                    }
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Looks up tags for addresses within one wallet, keyed by address. A failing entry is printed
     * and skipped; a failure outside the loop is posted to the callback as an error.
     */
    @Override
    public void getAddressesTags(long walletId, String[] addresses, final Callback<GetAddressesTagsResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }
        AddressesTagsRequest param = new AddressesTagsRequest();
        param.walletId = walletId;
        param.addresses = addresses;

        api.getAddressesTags(param).enqueue(new ApiCallback<AddressesTagsResponse, GetAddressesTagsResult>(callback) {
            @Override
            protected void onSuccess(AddressesTagsResponse response) {
                try {
                    GetAddressesTagsResult result = new GetAddressesTagsResult();
                    result.addressTagMap = new HashMap<>();
                    if (response.entries != null) {
                        for (int i = 0; i < response.entries.length; ++i) {
                            try {
                                // A repeated address keeps the tags of its later entry.
                                result.addressTagMap.put(response.entries[i].address, toAddressTags(response.entries[i].tags));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.onResult(result);
                } catch (Exception e) {
                    MainThread.postError(callback, e);
                }
            }
        });
    }

    /**
     * Requests token traits; any null string in the reply becomes "".
     */
    @Override
    public void getCurrencyTraits(long currency, String contractAddress, long tokenId, String isTokenUri, final Callback<GetCurrencyTraitsResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        CurrencyTraitsRequest request = new CurrencyTraitsRequest();
        request.currency = currency;
        request.contractAddress = contractAddress;
        request.tokenId = tokenId;
        request.isTokenUri = isTokenUri;
        api.getCurrencyTraits(request).enqueue(new ApiCallback<CurrencyTraitsResponse, GetCurrencyTraitsResult>(callback) {
            @Override
            protected void onSuccess(CurrencyTraitsResponse response) {
                GetCurrencyTraitsResult result = new GetCurrencyTraitsResult();
                result.granularity = getNonNullString(response.granularity);
                result.existentialDeposit = getNonNullString(response.existentialDeposit);
                result.minimumAccountBalance = getNonNullString(response.minimumAccountBalance);
                callback.onResult(result);
            }
        });
    }

    /**
     * Used so result strings are "" rather than null.
     */
    private String getNonNullString(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    /**
     * Returns the server's gas limit estimate for a currency and contract.
     */
    @Override
    public void getEstimateGas(long currency, String contractAddress, final Callback<GetEstimateGasResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        EstimateGasRequest param = new EstimateGasRequest();
        param.currency = currency;
        param.contractAddress = contractAddress;

        api.getEstimateGas(param).enqueue(new ApiCallback<EstimateGasResponse, GetEstimateGasResult>(callback) {
            @Override
            protected void onSuccess(EstimateGasResponse response) {
                GetEstimateGasResult result = new GetEstimateGasResult();
                result.gasLimit = response.gasLimit;
                callback.onResult(result);
            }
        });
    }

    /**
     * Returns how many wallets of the same currency the user may hold.
     */
    @Override
    public void getSameCurrencyWalletLimit(final Callback<GetSameCurrencyWalletLimitResult> callback) {
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        api.getSameCurrencyWalletLimit().enqueue(new ApiCallback<WalletLimitResponse, GetSameCurrencyWalletLimitResult>(callback) {
            @Override
            protected void onSuccess(WalletLimitResponse response) {
                GetSameCurrencyWalletLimitResult result = new GetSameCurrencyWalletLimitResult();
                result.walletLimit = response.walletLimit;
                callback.onResult(result);
            }
        });
    }
}
