/*
 * Retrofit interface mapping the wallet backend's HTTP endpoints to methods that each return a
 * Call of a response type from this package or the model package. Paths have no leading slash, so
 * they resolve below the base URL's path rather than replacing it. No request goes out until the
 * returned Call is executed or enqueued, and a Call runs only once, so sending again needs
 * clone(). @Path values are URL-encoded into the path, @Query values become query parameters, and
 * @Body objects are written by the converter set on the Retrofit instance.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.ActionTokenResponse;
import com.syverio.wallet.service.impl.model.ApiHistoryRequest;
import com.syverio.wallet.service.impl.model.FinancialOrderResponse;
import com.syverio.wallet.service.impl.model.RegisterPubkeyRequest;
import com.syverio.wallet.service.impl.model.RegisterPubkeyResponse;
import com.syverio.wallet.service.impl.model.SignMessageRequest;
import com.syverio.wallet.service.impl.model.SignTransactionRequest;
import com.syverio.wallet.service.impl.model.SignTypedDataRequest;
import com.syverio.wallet.service.impl.model.TenderTransactionsRequest;
import com.syverio.wallet.service.impl.model.UpdateDeviceInfoRequest;
import com.syverio.wallet.service.impl.model.UpdateDeviceInfoResponse;
import com.syverio.wallet.service.impl.model.WalletConnectTxRequest;
import com.syverio.wallet.service.impl.model.WalletLimitResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The wallet endpoints of the wallet backend, relative to the configured endpoint.
 */
public interface WalletApi {

    // Currencies, wallets and balances

    @GET("v1/currencies")
    Call<CurrenciesResponse> getCurrencies();

    /**
     * Sends one address in the body and gets back currencies, each with a trimmed form of that
     * address.
     */
    @POST("v1/currencies/coin-type")
    Call<QueryCoinTypeResponse> queryCoinType(@Body QueryCoinTypeRequest request);

    @GET("v1/market-infos")
    Call<MarketInfosResponse> getMarketInfos();

    /**
     * Prices come back per requested currency with one entry per exchange currency; a price is a
     * boxed Double, so readers must allow null.
     */
    @POST("v1/currencies/prices")
    Call<CurrencyPriceResponse> getCurrencyPrice(@Body CurrencyPriceRequest request);

    @POST("v1/currencies/traits")
    Call<CurrencyTraitsResponse> getCurrencyTraits(@Body CurrencyTraitsRequest request);

    @POST("v1/currencies/estimate-gas")
    Call<EstimateGasResponse> getEstimateGas(@Body EstimateGasRequest request);

    /**
     * getWallets, getWalletsByChains and getWallet all return WalletsResponse, so one parser
     * covers the list and the single lookup.
     */
    @GET("v1/wallets")
    Call<WalletsResponse> getWallets();

    @POST("v1/wallets/by-chains")
    Call<WalletsResponse> getWalletsByChains(@Body WalletsRequest request);

    /**
     * walletId is a primitive long, so it is always put into the path; a value of 0 gives
     * v1/wallets/0.
     */
    @GET("v1/wallets/{walletId}")
    Call<WalletsResponse> getWallet(@Path("walletId") long walletId);

    @GET("v1/wallets/{walletId}/legacy")
    Call<WalletLegacyResponse> getWalletLegacy(@Path("walletId") long walletId);

    @GET("v1/wallets/{walletId}/usage")
    Call<WalletUsageResponse> getWalletUsage(@Path("walletId") long walletId);

    /**
     * Takes no arguments; the reply is a single int walletLimit.
     */
    @GET("v1/wallets/limit")
    Call<WalletLimitResponse> getSameCurrencyWalletLimit();

    @POST("v1/wallets")
    Call<CreateWalletResponse> createWallet(@Body CreateWalletRequest request);

    /**
     * The wallet is chosen by the path and the new name by the body; the call needs both.
     */
    @POST("v1/wallets/{walletId}/name")
    Call<RenameWalletResponse> renameWallet(@Path("walletId") long walletId, @Body RenameWalletRequest request);

    /**
     * The reply lists successes and failures in separate arrays, so a single call can report both
     * and callers read both.
     */
    @POST("v1/wallets/contract-currencies")
    Call<AddContractCurrenciesResponse> addContractCurrencies(@Body AddContractCurrenciesRequest request);

    /**
     * tokenIds go in the body while the wallet id fills the path.
     */
    @POST("v1/wallets/{walletId}/token-ids")
    Call<RegisterTokenIdsResponse> registerTokenIds(@Path("walletId") long walletId, @Body RegisterTokenIdsRequest request);

    @POST("v1/wallets/addresses-tags")
    Call<AddressesTagsResponse> getAddressesTags(@Body AddressesTagsRequest request);

    @GET("v1/wallets/{walletId}/sol-nft-tokens")
    Call<SolNftTokensResponse> getSolNftTokens(@Path("walletId") long walletId);

    /**
     * Batch lookup: one TokenUriResponse.Item per token pair, under the currency in the path.
     */
    @POST("v1/currencies/{currency}/token-uris")
    Call<TokenUriResponse> getMultipleTokenUri(@Path("currency") long currency, @Body TokenUriRequest request);

    /**
     * Same path and response type as getBalancesLegacy below, but the addresses travel in the body
     * as an Integer-keyed map.
     */
    @POST("v1/balances")
    Call<BalancesResponse> getBalances(@Body BalancesRequest request);

    /**
     * Each array becomes repeated parameters, one per element: currency {1, 2} gives
     * currency=1&currency=2. A null array is left out of the URL.
     */
    @GET("v1/balances")
    Call<BalancesResponse> getBalancesLegacy(@Query("currency") long[] currency,
                                             @Query("contract_address") String[] contractAddress,
                                             @Query("address") String[] address,
                                             @Query("id") int[] ids);

    // Financial products

    @GET("v1/financial/products")
    Call<FinancialProductsResponse> getFinancialProducts(@Query("kinds") String kinds);

    /**
     * Same GET path as getFinancialHistoryPage, but listKind is a primitive int, so list_kind is
     * always sent; a null page is left out.
     */
    @GET("v1/financial/history")
    Call<FinancialHistoryResponse> getFinancialHistory(@Query("list_kind") int listKind, @Query("page") String page);

    /**
     * Sends kind as a String under kind, not list_kind; either argument left null drops its
     * parameter.
     */
    @GET("v1/financial/history")
    Call<FinancialHistoryResponse> getFinancialHistoryPage(@Query("page") String page, @Query("kind") String kind);

    /**
     * Reads one order by id in the path; the id is a String and is URL-encoded.
     */
    @GET("v1/financial/orders/{orderId}")
    Call<FinancialOrderResponse> getFinancialOrder(@Path("orderId") String orderId);

    /**
     * Same path as getFinancialOrder plus product_id; a null productId drops the parameter and
     * makes the two requests identical.
     */
    @GET("v1/financial/orders/{orderId}")
    Call<FinancialOrderResponse> getFinancialOrderOfProduct(@Path("orderId") String orderId, @Query("product_id") String productId);

    /**
     * Takes no arguments and returns every Bonus in one array.
     */
    @GET("v1/financial/bonus")
    Call<FinancialBonusResponse> getFinancialBonusList();

    // Transactions

    @POST("v1/currencies/{currency}/transactions")
    Call<CreateTransactionResponse> createTransaction(@Path("currency") long currency,
                                                      @Query("kind") String kind,
                                                      @Query("self_verify") boolean selfVerify,
                                                      @Body CreateTransactionRequest request);

    /**
     * The path txno and the body's replaceTxno and txid are filled separately; nothing in this
     * interface ties them together.
     */
    @POST("v1/wallets/{walletId}/transactions/{txno}/replace")
    Call<ReplaceTransactionResponse> replaceTransaction(@Path("walletId") long walletId, @Path("txno") String txno,
                                                        @Body ReplaceTransactionRequest request);

    /**
     * A null contractAddress is left out of the query, so only currency is sent.
     */
    @GET("v1/currencies/{currency}/fee")
    Call<TransactionFeeResponse> getTransactionFee(@Path("currency") long currency, @Query("contract_address") String contractAddress);

    /**
     * Takes the currency in the body, unlike createTransaction, which takes it in the path.
     */
    @POST("v1/transactions/estimate")
    Call<EstimateTransactionResponse> estimateTransaction(@Body EstimateTransactionRequest request);

    /**
     * startTime, endTime, isSender, pending, success and type are boxed and drop out when null,
     * but start, rows, page and historyType are primitives and always sent, e.g.
     * start=0&rows=20&page=0&history_type=0.
     */
    @GET("v1/currencies/{currency}/history")
    Call<HistoryResponse> getHistory(@Path("currency") long currency,
                                     @Query("contract_address") String contractAddress,
                                     @Query("address") String address,
                                     @Query("start") int start,
                                     @Query("rows") int rows,
                                     @Query("start_time") Long startTime,
                                     @Query("end_time") Long endTime,
                                     @Query("is_sender") Boolean isSender,
                                     @Query("pending") Boolean pending,
                                     @Query("success") Boolean success,
                                     @Query("page") int page,
                                     @Query("history_type") int historyType,
                                     @Query("type") String type);

    /**
     * Single lookup; getTransactionsInfo below is the batch form, returning a map of the same
     * type.
     */
    @POST("v1/transactions/info")
    Call<TransactionInfoResponse> getTransactionInfo(@Body TransactionInfoRequest request);

    @POST("v1/transactions/infos")
    Call<TransactionsInfoResponse> getTransactionsInfo(@Body TransactionsInfoRequest request);

    /**
     * POST with a PinPayload; the reply carries the secure and unlock tokens and an expireTime.
     */
    @POST("v1/secure-token")
    Call<SecureTokenResponse> requestSecureToken(@Body SecureTokenRequest request);

    /**
     * DELETE with no body; ClearSecureTokenResponse has no fields, so only the call outcome can be
     * read.
     */
    @DELETE("v1/secure-token")
    Call<ClearSecureTokenResponse> clearSecureToken();

    /**
     * abi/transaction and abi/read below take the same CallAbiFunctionRequest and differ only in
     * the last path segment.
     */
    @POST("v1/currencies/{currency}/abi/transaction")
    Call<CallAbiFunctionResponse> callAbiFunctionTransaction(@Path("currency") long currency, @Body CallAbiFunctionRequest request);

    @POST("v1/currencies/{currency}/abi/read")
    Call<CallAbiFunctionResponse> callAbiFunctionRead(@Path("currency") long currency, @Body CallAbiFunctionRequest request);

    /**
     * The call variant takes CallAbiFunctionOptionsRequest, with a free-form options map in place
     * of Args.
     */
    @POST("v1/currencies/{currency}/abi/call")
    Call<CallAbiFunctionResponse> callAbiFunction(@Path("currency") long currency, @Body CallAbiFunctionOptionsRequest request);

    /**
     * address and accountName are Strings URL-encoded into the path.
     */
    @GET("v1/eos/accounts/{address}/resources")
    Call<EosResourceStateResponse> getEosResourceState(@Path("address") String address);

    /**
     * Takes no arguments and returns one ramPrice string.
     */
    @GET("v1/eos/ram-price")
    Call<EosRamPriceResponse> getEosRamPrice();

    /**
     * Returns two flags, valid and exist, for the name in the path.
     */
    @GET("v1/eos/accounts/{accountName}/validity")
    Call<ValidateEosAccountResponse> validateEosAccount(@Path("accountName") String accountName);

    /**
     * signRawTx and commonSignRawTx share body and response; only the path segment differs.
     */
    @POST("v1/wallets/{walletId}/sign-raw-tx")
    Call<SignedRawTxResponse> signRawTx(@Path("walletId") long walletId, @Body SignRawTxRequest request);

    @POST("v1/wallets/{walletId}/common-sign-raw-tx")
    Call<SignedRawTxResponse> commonSignRawTx(@Path("walletId") long walletId, @Body SignRawTxRequest request);

    /**
     * Sends a transaction already signed, returning a state and txid.
     */
    @POST("v1/wallets/{walletId}/signed-tx")
    Call<SendSignedTxResponse> sendSignedTx(@Path("walletId") long walletId, @Body SignedTxRequest request);

    /**
     * Covered by a PinPayload and returns the txid of the resulting transaction.
     */
    @POST("v1/wallets/{walletId}/sol-token-account")
    Call<SolTokenAccountResponse> setSolTokenAccountTransaction(@Path("walletId") long walletId, @Body SolTokenAccountRequest request);

    /**
     * Shares request and response types with walletConnectSignMessage; only the path prefix
     * differs.
     */
    @POST("v1/currencies/{currency}/sign-message")
    Call<SignMessageResponse> signMessage(@Path("currency") long currency, @Body SignMessageRequest request);

    /**
     * Adds one tender transaction under the wallet in the path and returns its uuid.
     */
    @POST("v1/wallets/{walletId}/tender-transactions")
    Call<TenderTransactionResponse> addTenderTransaction(@Path("walletId") long walletId, @Body TenderTransactionRequest request);

    /**
     * A POST that reads a page; the wallet filter comes from the body's walletIds array, not the
     * path.
     */
    @POST("v1/tender-transactions")
    Call<TenderTransactionsResponse> getTenderTransactions(@Body TenderTransactionsRequest request);

    // Action tokens and SMS codes

    @GET("v1/action-token")
    Call<ActionTokenResponse> getActionToken();

    /**
     * POST form of the action-token path, sending a type and message; the GET form on the same
     * path takes no body.
     */
    @POST("v1/action-token")
    Call<ActionTokenResponse> requestActionToken(@Body ActionTokenRequest request);

    /**
     * Also answers with ActionTokenResponse, like the two action-token calls.
     */
    @POST("v1/sms-code")
    Call<ActionTokenResponse> getSmsCode(@Body SmsCodeRequest request);

    // WalletConnect

    @GET("v1/walletconnect/chains")
    Call<SupportedChainsResponse> getSupportedChains();

    /**
     * Takes no arguments and returns WalletConnectSyncResponse.
     */
    @GET("v1/walletconnect/wallets")
    Call<WalletConnectSyncResponse> walletConnectSync();

    /**
     * Returns a single long nonce for the wallet in the path.
     */
    @GET("v1/walletconnect/wallets/{walletId}/nonce")
    Call<NonceResponse> getNonce(@Path("walletId") long walletId);

    /**
     * Here and in walletConnectSignTransaction, currency goes both in the path and in the body,
     * each filled separately by the caller.
     */
    @POST("v1/walletconnect/{currency}/sign-typed-data")
    Call<SignedRawTxResponse> walletConnectSignTypedData(@Path("currency") long currency, @Body SignTypedDataRequest request);

    @POST("v1/walletconnect/{currency}/sign-transaction")
    Call<SignedRawTxResponse> walletConnectSignTransaction(@Path("currency") long currency, @Body SignTransactionRequest request);

    /**
     * Same body and response as signMessage, under the walletconnect prefix.
     */
    @POST("v1/walletconnect/{currency}/sign-message")
    Call<SignMessageResponse> walletConnectSignMessage(@Path("currency") long currency, @Body SignMessageRequest request);

    /**
     * Sends by currency path, whereas sendSignedTx sends by wallet id.
     */
    @POST("v1/walletconnect/{currency}/signed-tx")
    Call<SendSignedTxResponse> walletConnectSendSignedTransaction(@Path("currency") long currency, @Body SignedTxRequest request);

    /**
     * ApiHistoryRequest in the body selects the page; the reply holds a total and items.
     */
    @POST("v1/walletconnect/wallets/{walletId}/history")
    Call<ApiHistoryResponse> getWalletConnectApiHistory(@Path("walletId") long walletId, @Body ApiHistoryRequest request);

    /**
     * The signed-tx and unsigned-data lookups take the same WalletConnectTxRequest naming one
     * txno.
     */
    @POST("v1/walletconnect/wallets/{walletId}/signed-tx")
    Call<WalletConnectSignedTxResponse> getWalletConnectSignedTx(@Path("walletId") long walletId, @Body WalletConnectTxRequest request);

    @POST("v1/walletconnect/wallets/{walletId}/unsigned-data")
    Call<WalletConnectUnsignedDataResponse> getWalletConnectUnsignedData(@Path("walletId") long walletId, @Body WalletConnectTxRequest request);

    /**
     * Returns CreateTransactionResponse, the same type a new transaction returns.
     */
    @POST("v1/walletconnect/wallets/{walletId}/cancel")
    Call<CreateTransactionResponse> cancelWalletConnectTransaction(@Path("walletId") long walletId, @Body CancelWalletConnectTransactionRequest request);

    // Biometrics and device

    @POST("v1/biometrics/pubkey")
    Call<RegisterPubkeyResponse> registerPubkey(@Body RegisterPubkeyRequest request);

    /**
     * Sends one int deviceType; the reply has no fields.
     */
    @POST("v1/device")
    Call<UpdateDeviceInfoResponse> updateDeviceInfo(@Body UpdateDeviceInfoRequest request);
}
