package com.syverio.wallet.service.wallet;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.syverio.wallet.service.auth.impl.WalletsImpl;
import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.auth.results.BiometricsType;
import com.syverio.wallet.service.auth.results.GetActionTokenResult;
import com.syverio.wallet.service.auth.results.GetSignedActionTokenResult;
import com.syverio.wallet.service.auth.results.RegisterPubkeyResult;
import com.syverio.wallet.service.auth.results.UpdateDeviceInfoResult;
import com.syverio.wallet.service.wallet.results.AddContractCurrenciesResult;
import com.syverio.wallet.service.wallet.results.AddTenderTransactionResult;
import com.syverio.wallet.service.wallet.results.CallAbiFunctionResult;
import com.syverio.wallet.service.wallet.results.ClearSecureTokenResult;
import com.syverio.wallet.service.wallet.results.CreateTransactionResult;
import com.syverio.wallet.service.wallet.results.CreateWalletResult;
import com.syverio.wallet.service.wallet.results.EstimateTransactionResult;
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
import com.syverio.wallet.service.wallet.results.ValidateEosAccountResult;
import com.syverio.wallet.service.wallet.results.WalletConnectGetSupportedChainResult;
import com.syverio.wallet.service.wallet.results.WalletConnectSyncResult;

import java.util.Map;

public abstract class Wallets {

    /**
     * Built eagerly while Wallets itself is being initialized, so the WalletsImpl constructor runs
     * before any static field declared below this line has been assigned. Add any new static field
     * above sImpl. Otherwise WalletsImpl will read it as null, zero or false during construction;
     * compile-time constants are the exception, because they are inlined. The JVM runs this
     * initializer once per class loader and publishes the result to all threads, so getInstance
     * needs no lock. If the WalletsImpl constructor throws, Wallets fails to initialize: the first
     * access gets ExceptionInInitializerError, every later access gets NoClassDefFoundError, and
     * nothing retries. Because the declared type is Wallets, WalletsImpl must stay a subclass of
     * this class, and any change to its constructor changes how Wallets itself loads.
     */
    private static final Wallets sImpl = new WalletsImpl();
    /**
     * Never returns null once the class has loaded, because sImpl is final and assigned in the
     * static initializer. Every caller gets the same object, so any state the implementation holds
     * between calls is shared across the whole app, not per screen or per caller.
     */
    public static Wallets getInstance() { return sImpl; }
    /**
     * Protected rather than private because the implementation, WalletsImpl, lives in another
     * package (com.syverio.wallet.service.auth.impl) and reaches this constructor through super().
     * Code outside the inheritance chain cannot call it, and the class is abstract anyway. Another
     * subclass could still be written and instantiated, but getInstance never returns it; only the
     * object held in sImpl is handed out.
     */
    protected Wallets() { }

    /**
     * 查詢幣種
     * @param address
     * @param callback
     */
    public abstract void queryCoinType(@NonNull String address,
                                       @NonNull Callback<QueryCoinTypeResult> callback);

    /**
     * 取得所有幣種 (Currency)
     * @param callback
     */
    public abstract void getCurrencies(@NonNull Callback<GetCurrenciesResult> callback);

    /**
     * Get wallets
     *
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getWallets(@NonNull Callback<GetWalletsResult> callback);

    /**
     * 取得 WalletConnect 支援的區塊鏈
     *
     */
    public abstract void walletConnectGetSupportedChain(@NonNull Callback<WalletConnectGetSupportedChainResult> callback);

    /**
     * Get sol nft tokens
     *
     * @param id userId, walletId
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getSolNftTokens(long id,@NonNull Callback<GetSolNftTokensResult> callback);


    /**
     * Get a list of wallets split by chain ids
     *
     * @param chainIds Unique id to define a blockchain
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getWalletsByChainIds(@NonNull long[] chainIds, @NonNull Callback<GetWalletsResult> callback);


    /**
     * Get a list of wallets split by caip-2 chain ids
     *
     * @param caip2ChainIds Unique id to define a blockchain follow CAIP2 is supported chains
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getWalletsByCaip2ChainIds(@NonNull String[] caip2ChainIds, @NonNull Callback<GetWalletsResult> callback);

    /**
     * Get wallet by id
     *
     * @param id Unique id to define a wallet
     * @param callback @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void getWalletLegacy(long id, @NonNull Callback<GetWalletResult> callback);

    /**
     * Get wallet by id
     *
     * @param id Unique id to define a wallet
     * @param callback @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getWallet(long id, @NonNull Callback<GetWalletResult> callback);

    /**
     * Create a wallet
     *
     * @param id Chain id
     * @param name Wallet name
     * @param selectedCoinId Selected coin ID if more than one currency is supported
     * @param publicKey Public key (optional, for WaaS API only)
     * @param pin 6~~8 digits
     * @param feature Key-value pair for extensive feature
     * @param callback If succeeded, returns wallet id
     * @deprecated
     */
    public abstract void createWallet(long id, @NonNull String name, long selectedCoinId,
                                      @NonNull String publicKey,
                                      @NonNull String pin, @Nullable Map<String, String> feature,
                                      @NonNull Callback<CreateWalletResult> callback);

    /**
     * Create a wallet
     *
     * @param id Chain id
     * @param name Wallet name
     * @param selectedCoinId Selected coin ID if more than one currency is supported
     * @param publicKey Public key (optional, for WaaS API only)
     * @param secret (pin, token) 6~~8 digits
     * @param feature Key-value pair for extensive feature
     * @param callback If succeeded, returns wallet id
     */
    public abstract void createWallet(long id, @NonNull String name, long selectedCoinId,
                                      @NonNull String publicKey,
                                      @NonNull PinSecret secret, @Nullable Map<String, String> feature,
                                      @NonNull Callback<CreateWalletResult> callback);

    /**
     * Add a new contract currency under a wallet
     *
     * @param walletId Wallet id
     * @param contractAddress Contract address
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result
     * @deprecated
     */
    public abstract void addContractCurrency(long walletId, @NonNull String contractAddress,
                                             @NonNull String pin,
                                             @NonNull Callback<AddContractCurrenciesResult> callback);

    /**
     * Add a new contract currency under a wallet
     *
     * @param walletId Wallet id
     * @param contractAddress Contract address
     * @param secret (pin, token) As title
     * @param callback Use callback.getData() to retrieve result
     */
    public abstract void addContractCurrency(long walletId, @NonNull String contractAddress,
                                             @NonNull PinSecret secret,
                                             @NonNull Callback<AddContractCurrenciesResult> callback);

    /**
     * Add a new contract currency under a wallet
     *
     * @param walletId Wallet id
     * @param contractAddresses Contract address
     * @param secret (pin, token) As title
     * @param callback Use callback.getData() to retrieve result
     */
    public abstract void addContractCurrencies(@NonNull long[] walletId,
                                               @NonNull String[] contractAddresses,
                                             @NonNull PinSecret secret,
                                             @NonNull Callback<AddContractCurrenciesResult> callback);





    /**
     * 註冊未同步 Token id
     *
     * @param walletId Wallet id
     * @param tokenId  As title
     * @param callback Use callback.getData() to retrieve result
     */
    public abstract void registerTokenIds(@NonNull long walletId, @NonNull String[] tokenId,
                                                     @NonNull Callback<RegisterTokenIdsResult> callback);

    /**
     * Add a new contract currency under a wallet
     *
     * @param walletId Wallet id
     * @param contractAddresses Contract address
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result
     * @deprecated
     */
   public abstract void addContractCurrencies(@NonNull long[] walletId,
                                               @NonNull String[] contractAddresses,
                                               @NonNull String pin,
                                               @NonNull Callback<AddContractCurrenciesResult> callback);

    /**
     * Rename a wallet
     *
     * @param id Wallet id
     * @param name New name
     * @param callback Use callback.getData() to retrieve result
     */
    public abstract void renameWallet(long id, @NonNull String name, @NonNull Callback<RenameWalletResult> callback);

    /**
     * Get usage of wallet
     *
     * @param id Wallet id
     * @param callback Use callback.getData() to retrieve result
     */
    public abstract void getWalletUsage(long id, @NonNull Callback<GetWalletUsageResult> callback);

    /**
     * Create a transaction to transfer coins
     *
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void createTransaction(long id, @NonNull String toAddress, @NonNull String value, String fee, String memo,
                                           @NonNull String pin,
                                           @Nullable Map<String, Object> options,
                                           @NonNull Callback<CreateTransactionResult> callback);
    /**
     * Create a transaction to transfer coins
     *
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param secret (pin, token) 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback @param callback Use callback.getData() to retrieve result.
     */
    public abstract void createTransaction(long id, @NonNull String toAddress, @NonNull String value, String fee, String memo,
                                           @NonNull PinSecret secret,
                                           @Nullable Map<String, Object> options,
                                           @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Create a transaction to transfer coins
     *
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param pin 6~~8 digits
     * @param callback @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void createTransaction(long id, @NonNull String toAddress, @NonNull String value, String fee, String memo,
                                           @NonNull String pin,
                                           @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Create a transaction to transfer coins
     *
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback @param callback Use callback.getData() to retrieve result.
     */
    public abstract void createTransaction(long id, @NonNull String toAddress, @NonNull String value, String fee, String memo,
                                           @Nullable Map<String, Object> options,
                                           @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Create a SMS transaction to transfer coins
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback @param callback Use callback.getData() to retrieve result.
     */
    public abstract void createTransactionSms(@NonNull String uuid, @NonNull String code,
                                              long id, @NonNull String toAddress, @NonNull String value,
                                              String fee, String memo,
                                              @Nullable Map<String, Object> options,
                                              @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Create a SMS transaction to transfer coins
     *
     * @param activity FragmentActivity of the biometric request
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback @param callback Use callback.getData() to retrieve result.
     */
    public abstract void createTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                              long id, @NonNull String toAddress, @NonNull String value,
                                              String fee, String memo,
                                              @Nullable Map<String, Object> options,
                                              @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Create a transaction to transfer coins
     *
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param callback @param callback Use callback.getData() to retrieve result.
     */
    public abstract void createTransaction(long id, @NonNull String toAddress, @NonNull String value, String fee, String memo,
                                           @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Create a SMS transaction to transfer coins
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param secret (pin, token) 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback @param callback Use callback.getData() to retrieve result.
     */
    public abstract void createTransactionSms(@NonNull String uuid, @NonNull String code,
                                              long id, @NonNull String toAddress, @NonNull String value,
                                              String fee, String memo,
                                              @NonNull PinSecret secret,
                                              @Nullable Map<String, Object> options,
                                              @NonNull Callback<CreateTransactionResult> callback);


    /**
     * Create a SMS transaction to transfer coins
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void createTransactionSms(@NonNull String uuid, @NonNull String code,
                                              long id, @NonNull String toAddress, @NonNull String value,
                                              String fee, String memo,
                                              @NonNull String pin,
                                              @Nullable Map<String, Object> options,
                                              @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Create a SMS transaction to transfer coins
     *
     * @param activity FragmentActivity of the biometric request
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param secret (pin, token) 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback @param callback Use callback.getData() to retrieve result.
     */
    public abstract void createTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                              long id, @NonNull String toAddress, @NonNull String value,
                                              String fee, String memo,
                                              @NonNull PinSecret secret,
                                              @Nullable Map<String, Object> options,
                                              @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Create a SMS transaction to transfer coins
     *
     * @param activity FragmentActivity of the biometric request
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param toAddress Recipient address
     * @param value Value in wei
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param memo (only supportMemo) Transaction memo
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void createTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                              long id, @NonNull String toAddress, @NonNull String value,
                                              String fee, String memo,
                                              @NonNull String pin,
                                              @Nullable Map<String, Object> options,
                                              @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Increase transfer fee of an existing transaction
     *
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void increaseTransactionFee(long id,
                                       @NonNull String transactionId, String fee, @NonNull String pin,
                                       @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Increase transfer fee of an existing transaction
     *
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param secret (pin, token) 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void increaseTransactionFee(long id,
                                       @NonNull String transactionId, String fee, @NonNull PinSecret secret,
                                       @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Increase transfer fee of an existing SMS transaction
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param secret (pin, token) 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void increaseTransactionFeeSms(@NonNull String uuid, @NonNull String code, long id,
                                          @NonNull String transactionId, String fee, @NonNull PinSecret secret,
                                          @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Increase transfer fee of an existing SMS transaction
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void increaseTransactionFeeSms(@NonNull String uuid, @NonNull String code, long id,
                                          @NonNull String transactionId, String fee, @NonNull String pin,
                                          @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Increase transfer fee of an existing SMS transaction
     *
     * @param activity FragmentActivity of the biometric request
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param secret (pin, token) 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void increaseTransactionFeeBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id,
                                          @NonNull String transactionId, String fee, @NonNull PinSecret secret,
                                          @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Increase transfer fee of an existing SMS transaction
     *
     * @param activity FragmentActivity of the biometric request
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void increaseTransactionFeeBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id,
                                          @NonNull String transactionId, String fee, @NonNull String pin,
                                          @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Cancel an existing transaction
     *
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void cancelTransaction(long id,
                                  @NonNull String transactionId, String fee, @NonNull String pin,
                                  @NonNull Callback<ReplaceTransactionResult> callback);
    /**
     * Cancel an existing transaction
     *
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param secret (pin, token) 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void cancelTransaction(long id,
                                  @NonNull String transactionId, String fee, @NonNull PinSecret secret,
                                  @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Cancel an existing SMS transaction
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param secret (pin, token)6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void cancelTransactionSms(@NonNull String uuid, @NonNull String code, long id,
                                     @NonNull String transactionId, String fee, @NonNull PinSecret secret,
                                     @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Cancel an existing SMS transaction
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void cancelTransactionSms(@NonNull String uuid, @NonNull String code, long id,
                                     @NonNull String transactionId, String fee, @NonNull String pin,
                                     @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Cancel an existing SMS transaction
     *
     * @param activity FragmentActivity of the biometric request
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param secret (pin, token)6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void cancelTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id,
                                     @NonNull String transactionId, String fee, @NonNull PinSecret secret,
                                     @NonNull Callback<ReplaceTransactionResult> callback);

    /**
     * Cancel an existing SMS transaction
     *
     * @param activity FragmentActivity of the biometric request
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param fee (Gwei) Transaction fee if the chain (see supportedFeatures) supports fee feature, or null
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void cancelTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id,
                                     @NonNull String transactionId, String fee, @NonNull String pin,
                                     @NonNull Callback<ReplaceTransactionResult> callback);
    /**
     * Get current transaction fee from server
     *
     * @param id Wallet id
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getTransactionFee(long id, @NonNull Callback<GetTransactionFeeResult> callback);

    /**
     * Get estimated transaction fee from server
     *
     * @param id Wallet id
     * @param toAddress Receive address
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getTransactionFee(long id, @NonNull String toAddress , @NonNull Callback<GetTransactionFeeResult> callback);

    /**
     * Get multiple token uri
     *
     * @param id wallet id
     * @param tokenIds array of token id
     * @param contractAddresses array of contract address, match with tokenIds
     * @param callback Use callback.getData() to retrieve result.
     */

    public abstract void getMultipleTokenUri(long id, @NonNull String[] tokenIds, @NonNull String[] contractAddresses , @NonNull Callback<GetMultipleTokenUriResult> callback);

    /**
     * Get balances of multiple addresses
     *
     * @param balanceAddresses Balance addresses
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getBalancesLegacy(@NonNull Map<Integer, BalanceAddress> balanceAddresses,
                                             @NonNull Callback<GetBalancesResult> callback);

    /**
     * Get a list of wallets balance information
     *
     * @param balanceAddresses Balance addresses
     * @param callback Use callback.getData() to retrieve result.
        */
    public abstract void getBalances(@NonNull Map<Integer, BalanceAddress> balanceAddresses, @NonNull Callback<GetBalancesResult> callback);


    /**
     * Get market info
     *
     * @param callback Use callback.getData() to retrieve result.
        */
    public abstract void getMarketInfos( @NonNull Callback<GetMarketInfosResult> callback);


    /**
     * Get transaction histories
     *
     * @param id Wallet id
     * @param startTs Start time
     * @param endTs End time
     * @param page Page 0-based
     * @param pageSize Page size
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getHistory(long id, @NonNull String startTs, @NonNull String endTs,
                                       int page, int pageSize,
                                       @NonNull Callback<GetHistoryResult> callback);
    /**
     * Get transaction histories
     *
     * @param id Wallet id
     * @param startTs Start time
     * @param endTs End time
     * @param page Page 0-based
     * @param pageSize Page size
     * @param options Key-value pair for extensive feature (ex: query by TIMEZONE)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getHistory(long id, @NonNull String startTs, @NonNull String endTs,
                                    int page, int pageSize,
                                    @Nullable Map<String, Object> options,
                                    @NonNull Callback<GetHistoryResult> callback);

    /**
     * Get transaction histories
     *
     * @param id Wallet id
     * @param startTs Start time
     * @param endTs End time
     * @param page Page 0-based
     * @param pageSize Page size
     * @param chainId Chain id initiated the request
     * @param options Key-value pair for extensive feature (ex: query by TIMEZONE)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getHistory(long id, @NonNull String startTs, @NonNull String endTs,
                                    int page, int pageSize,
                                    int chainId, @Nullable Map<String, Object> options,
                                    @NonNull Callback<GetHistoryResult> callback);



    /**
     * Get user transaction histories
     *
     * @param page Page 0-based
     * @param pageSize Page size
     * @param options Key-value pair for extensive feature (ex: query by TIMEZONE)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getUserHistory(int page, int pageSize,
                                    @Nullable Map<String, Object> options,
                                    @NonNull Callback<GetHistoryResult> callback);

    /**
     * Set pin returns a temporary token for enter pin to do some wallet operations next few minute.
     *
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void requestSecureToken(@NonNull String pin,
                                            @NonNull Callback<RequestSecureTokenResult> callback);
    /**
     * Set pin returns a temporary token for enter pin to do some wallet operations next few minute.
     *
     * @param secret (pin, token) 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void requestSecureToken(@NonNull PinSecret secret,
                                            @NonNull Callback<RequestSecureTokenResult> callback);

    /**
     * Set pin returns a temporary token for enter pin to do some wallet operations next few minute. (SMS)
     *
     * @param secret (pin, token) 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void requestSecureTokenSms(@NonNull String uuid, @NonNull String code,  @NonNull PinSecret secret,
                                            @NonNull Callback<RequestSecureTokenResult> callback);

    /**
     * Set pin returns a temporary token for enter pin to do some wallet operations next few minute. (SMS)
     *
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void requestSecureTokenSms(@NonNull String uuid, @NonNull String code,  @NonNull String pin,
                                               @NonNull Callback<RequestSecureTokenResult> callback);


    /**
     * Set pin returns a temporary token for enter pin to do some wallet operations next few minute. (SMS)
     *
     * @param secret (pin, token) 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void requestSecureTokenBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,  @NonNull PinSecret secret,
                                               @NonNull Callback<RequestSecureTokenResult> callback);

    /**
     * Set pin returns a temporary token for enter pin to do some wallet operations next few minute. (SMS)
     *
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void requestSecureTokenBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,  @NonNull String pin,
                                               @NonNull Callback<RequestSecureTokenResult> callback);

    /**
     * Clear cached secure token
     *
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void clearSecureToken(@NonNull Callback<ClearSecureTokenResult> callback);

    /**
     * Custom ETH contract call.
     *
     * This is read action, no fees for this.
     * @param id Wallet id
     * @param contractAddress Contract address to interact
     * @param functionName ABI function name
     * @param args Array of parameter objects
     * @param abi Full ABI
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void callAbiFunctionRead(long id,
                                         @NonNull String contractAddress,
                                         @NonNull String functionName,
                                         @NonNull String abi,
                                         @NonNull Object[] args,
                                         @NonNull Callback<CallAbiFunctionResult> callback);

    /**
     * Custom ETH contract call. Default use BigInteger Type support regardless the first Object to call by legacy contract function version.
     *
     * This is write action, have fees for this.
     * @param id Wallet id
     * @param contractAddress Contract address to interact
     * @param functionName ABI function name
     * @param args Array of parameter objects
     * @param abi Full ABI
     * @param fee Transaction fee for the transaction. if the chain (see supportedFeatures) supports fee feature, or null
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void callAbiFunctionTransaction(long id,
                                         @NonNull String contractAddress,
                                         @NonNull String functionName,
                                         @NonNull String abi,
                                         @NonNull Object[] args,
                                         @NonNull String fee,
                                         @NonNull String pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);

    public abstract void callAbiFunctionTransaction(long id,
                                                    @NonNull String contractAddress,
                                                    @NonNull String functionName,
                                                    @NonNull String abi,
                                                    @NonNull Object[] args,
                                                    @NonNull String fee,
                                                    @NonNull PinSecret pin,
                                                    @NonNull Callback<CallAbiFunctionResult> callback);

    /**
     * SMS form of the call above. smsUuid and smsCode come first, then the wallet id, then the
     * same contract, function, ABI, args, fee and secret as the plain form. smsUuid and smsCode
     * are both Strings, so swapping them compiles silently. The deprecated twin that follows
     * differs only in taking the secret as a String, so a null secret here must be cast to pick
     * one of them.
     */
    public abstract void callAbiFunctionTransactionSms(@NonNull String smsUuid,@NonNull String smsCode, long id,
                                         @NonNull String contractAddress,
                                         @NonNull String functionName,
                                         @NonNull String abi,
                                         @NonNull Object[] args,
                                         @NonNull String fee,
                                         @NonNull PinSecret pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);

    /**
     * @deprecated
     */
    public abstract void callAbiFunctionTransactionSms(@NonNull String smsUuid,@NonNull String smsCode, long id,
                                         @NonNull String contractAddress,
                                         @NonNull String functionName,
                                         @NonNull String abi,
                                         @NonNull Object[] args,
                                         @NonNull String fee,
                                         @NonNull String pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);

    public abstract void callAbiFunctionTransactionBio(@NonNull FragmentActivity activity,@NonNull String smsUuid,@NonNull String smsCode, long id,
                                         @NonNull String contractAddress,
                                         @NonNull String functionName,
                                         @NonNull String abi,
                                         @NonNull Object[] args,
                                         @NonNull String fee,
                                         @NonNull PinSecret pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);

    /**
     * @deprecated
     */
    public abstract void callAbiFunctionTransactionBio(@NonNull FragmentActivity activity,@NonNull String smsUuid,@NonNull String smsCode, long id,
                                         @NonNull String contractAddress,
                                         @NonNull String functionName,
                                         @NonNull String abi,
                                         @NonNull Object[] args,
                                         @NonNull String fee,
                                         @NonNull String pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);

    /**
     * Custom ETH contract call by options.
     *
     * This is read or write action. See more Document/ManagerAPI_Developer.pdf
     * @param id Wallet id
     * @param contractAddress Contract address to interact
     * @param options Ethereum configuration
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void callAbiFunction(long id,
                                         @NonNull String contractAddress,
                                         @Nullable Map<String, Object> options,
                                         @NonNull String pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);
    /**
     * Custom ETH contract call by options.
     *
     * This is read or write action. See more Document/ManagerAPI_Developer.pdf
     * @param id Wallet id
     * @param contractAddress Contract address to interact
     * @param options Ethereum configuration
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void callAbiFunction(long id,
                                         @NonNull String contractAddress,
                                         @Nullable Map<String, Object> options,
                                         @NonNull PinSecret pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);
    /**
     * Custom ETH contract call by options.
     *
     * This is read or write action. See more Document/ManagerAPI_Developer.pdf
     * @param id Wallet id
     * @param contractAddress Contract address to interact
     * @param options Ethereum configuration
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void callAbiFunctionSms(@NonNull String smsUuid,@NonNull String smsCode, long id,
                                         @NonNull String contractAddress,
                                         @Nullable Map<String, Object> options,
                                         @NonNull PinSecret pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);

    /**
     * Custom ETH contract call by options.
     *
     * This is read or write action. See more Document/ManagerAPI_Developer.pdf
     * @param id Wallet id
     * @param contractAddress Contract address to interact
     * @param options Ethereum configuration
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void callAbiFunctionSms(@NonNull String smsUuid,@NonNull String smsCode, long id,
                                         @NonNull String contractAddress,
                                         @Nullable Map<String, Object> options,
                                         @NonNull String pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);
    /**
     * Custom ETH contract call by options.
     *
     * This is read or write action. See more Document/ManagerAPI_Developer.pdf
     * @param id Wallet id
     * @param contractAddress Contract address to interact
     * @param options Ethereum configuration
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result.
     */

    public abstract void callAbiFunctionBio(@NonNull FragmentActivity activity,@NonNull String smsUuid,@NonNull String smsCode, long id,
                                         @NonNull String contractAddress,
                                         @Nullable Map<String, Object> options,
                                         @NonNull PinSecret pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);
    /**
     * @deprecated
     */
    public abstract void callAbiFunctionBio(@NonNull FragmentActivity activity,@NonNull String smsUuid,@NonNull String smsCode, long id,
                                         @NonNull String contractAddress,
                                         @Nullable Map<String, Object> options,
                                         @NonNull String pin,
                                         @NonNull Callback<CallAbiFunctionResult> callback);


    /**
     * Get transaction info
     *
     * @param id Wallet id
     * @param transactionId Transaction id
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getTransactionInfo(long id, @NonNull String transactionId,
                                            @NonNull Callback<GetTransactionInfoResult> callback);

    /**
     * Get transactions info
     *
     * @param id Wallet id
     * @param transactionIds Transaction id array
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getTransactionsInfo(long id, @NonNull String[] transactionIds, @NonNull Callback<GetTransactionsInfoResult> callback);

    /**
     * Get EOS resource state
     *
     * @param accountName account name
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getEosResourceState(@NonNull String accountName, @NonNull Callback<GetEosResourcesStateResult> callback);

    /**
     * Get EOS Ram price
     *
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getEosRamPrice(@NonNull Callback<GetEosRamPriceResult> callback);

    /**
     * Validate EOS Account
     *
     * @param accountName account name
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void validateEosAccount(@NonNull String accountName, @NonNull Callback<ValidateEosAccountResult> callback);

    /**
     * Sign a transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void signRawTx(long id, @NonNull String rawTx, @NonNull String pin,
                                   @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a common transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void commonSignRawTx(long id, @NonNull String rawTx, @NonNull String pin,
                                   @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void signRawTx(long id, @NonNull String rawTx, @NonNull PinSecret pin,
                                   @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a common transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void commonSignRawTx(long id, @NonNull String rawTx, @NonNull PinSecret pin,
                                   @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void signRawTxSms(@NonNull String uuid, @NonNull String code, long id, @NonNull String rawTx, @NonNull PinSecret pin,
                                   @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a common transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void commonSignRawTxSms(@NonNull String uuid, @NonNull String code, long id, @NonNull String rawTx, @NonNull PinSecret pin,
                                   @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void signRawTxSms(@NonNull String uuid, @NonNull String code, long id, @NonNull String rawTx, @NonNull String pin,
                                   @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a common transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin As title
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void commonSignRawTxSms(@NonNull String uuid, @NonNull String code, long id, @NonNull String rawTx, @NonNull String pin,
                                          @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void signRawTxBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id, @NonNull String rawTx, @NonNull PinSecret pin,
                                      @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a common transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void commonSignRawTxBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id, @NonNull String rawTx, @NonNull PinSecret pin,
                                      @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void signRawTxBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id, @NonNull String rawTx, @NonNull String pin,
                                      @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign a common transaction but not send to the chain
     * @param id Wallet id
     * @param rawTx Raw transaction data (hex string)
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void commonSignRawTxBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id, @NonNull String rawTx, @NonNull String pin,
                                      @NonNull Callback<SignedRawTxResult> callback);



    /**
     * Set Associated Account Transaction for Sol chain
     *
     * @param id Wallet id
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void setSolTokenAccountTransaction(long id, @NonNull String pin,
                                                     @NonNull Callback<SetSolTokenAccountTransactionResult> callback);

    /**
     * Set Associated Account Transaction for Sol chain
     *
     * @param id Wallet id
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void setSolTokenAccountTransaction(long id, @NonNull PinSecret pin,
                                                     @NonNull Callback<SetSolTokenAccountTransactionResult> callback);

    /**
     * Set Associated Account Transaction for Sol chain
     *
     * @param id Wallet id
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void setSolTokenAccountTransactionSms(@NonNull String uuid, @NonNull String code, long id, @NonNull String pin,
                                                       @NonNull Callback<SetSolTokenAccountTransactionResult> callback);

    /**
     * Set Associated Account Transaction for Sol chain
     *
     * @param id Wallet id
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void setSolTokenAccountTransactionSms(@NonNull String uuid, @NonNull String code, long id, @NonNull PinSecret pin,
                                                       @NonNull Callback<SetSolTokenAccountTransactionResult> callback);

    /**
     * Set Associated Account Transaction for Sol chain
     *
     * @param id Wallet id
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void setSolTokenAccountTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id, @NonNull String pin,
                                                       @NonNull Callback<SetSolTokenAccountTransactionResult> callback);

    /**
     * Set Associated Account Transaction for Sol chain
     *
     * @param id Wallet id
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void setSolTokenAccountTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long id, @NonNull PinSecret pin,
                                                       @NonNull Callback<SetSolTokenAccountTransactionResult> callback);


    /**
     * Send a signed transaction to the chain
     * @param id Wallet id
     * @param signedTx Signed transaction data (hex string)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void sendSignedTx(long id, @NonNull String signedTx,
                                      @NonNull Callback<SendSignedTxResult> callback);

    /**
     * Estimate a transaction.
     * @param id Wallet id
     * @param to Receive address
     * @param value transaction amount
     * @param data The compiled code of a contract OR the hash of the invoked method signature and encoded parameters. For details see Ethereum Contract ABI
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    @Deprecated
    public abstract void estimateTransaction(long id, @NonNull String to, @NonNull String value, String data,
                                      @NonNull Callback<EstimateTransactionResult> callback);

    /**
     * Estimate a transaction.
     * @param id Wallet id
     * @param to Receive address
     * @param value transaction amount
     * @param data The compiled code of a contract OR the hash of the invoked method signature and encoded parameters. For details see Ethereum Contract ABI
     * @param nonce Transaction seq.
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void estimateTransaction(long id, @NonNull String to, @NonNull String value, String data, long nonce,
                                             @NonNull Callback<EstimateTransactionResult> callback);

    /**
     * Estimate a transaction.
     * @param id Wallet id
     * @param to Receive address
     * @param value transaction amount
     * @param inputData the compiled code of a contract OR the hash of the invoked method signature and encoded parameters. For details see Ethereum Contract ABI
     * @param nonce Transaction seq.
     * @param maxFeePerGas is the maximum amount you're willing to pay for your transaction (inclusive of baseFeePerGas and maxPriorityFeePerGas). You will receive a refund for any amount not used.
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void estimateTransaction(long id, @NonNull String to, @NonNull String value, String inputData, long nonce,
                                             String maxFeePerGas,
                                             @NonNull Callback<EstimateTransactionResult> callback);

    /**
     * Sign a message
     *
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_PURPOSE)
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void signMessage(long id, @NonNull String message, @NonNull String pin,
                                     @Nullable Map<String, Object> options,
                                     @NonNull Callback<SignMessageResult> callback);

    /**
     * Sign a message
     *
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_PURPOSE)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void signMessage(long id, @NonNull String message, @NonNull PinSecret pin,
                                     @Nullable Map<String, Object> options,
                                     @NonNull Callback<SignMessageResult> callback);

    /**
     * Sign a message (SMS)
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_PURPOSE)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void signMessageSms(@NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String message,
                                        @NonNull PinSecret pin,
                                     @Nullable Map<String, Object> options,
                                     @NonNull Callback<SignMessageResult> callback);
    /**
     * Sign a message (SMS)
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_PURPOSE)
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void signMessageSms(@NonNull String uuid, @NonNull String code,
                                        long id, @NonNull String message,
                                        @NonNull String pin,
                                        @Nullable Map<String, Object> options,
                                        @NonNull Callback<SignMessageResult> callback);

    /**
     * Sign a message (SMS)
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_PURPOSE)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void signMessageBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String message, @NonNull PinSecret pin,
                                     @Nullable Map<String, Object> options,
                                     @NonNull Callback<SignMessageResult> callback);
    /**
     * Sign a message (SMS)
     * <p>Binding with biometrics authorization</p>
     * @deprecated
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_PURPOSE)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void signMessageBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String message, @NonNull String pin,
                                     @Nullable Map<String, Object> options,
                                     @NonNull Callback<SignMessageResult> callback);

    /**
     * Get currency price
     * @param currencies The currencies to get prices
     * @param symbols The symbols to get prices
     * @param extra extra settings
     * @param callback Use callback.getData() to retrieve result.
     */
    @WorkerThread
    public abstract void getCurrencyPrice(@NonNull Currency[] currencies,
                                          @NonNull String[] symbols,
                                          @Nullable Map<String, Map<String, Double>> extra,
                                          @NonNull Callback<GetCurrencyPriceResult> callback);

    /**
     * Get wallet price
     * @param wallets The wallets to get prices
     * @param symbols The symbols to get prices
     * @param extra extra settings
     * @param callback Use callback.getData() to retrieve result.
     */
    @WorkerThread
    public abstract void getCurrencyPrice(@NonNull Wallet[] wallets,
                                          @NonNull String[] symbols,
                                          @Nullable Map<String, Map<String, Double>> extra,
                                          @NonNull Callback<GetCurrencyPriceResult> callback);

    /**
     * Sign web3 type message
     *
     * @param id Wallet id
     * @param typedData EIP 712 structure JSON
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSignTypedData(long id, @NonNull String typedData, @NonNull String pin,
                                     @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign web3 type message
     *
     * @param id Wallet id
     * @param typedData EIP 712 structure JSON
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSignTypedData(long id, @NonNull String typedData, @NonNull PinSecret pin,
                                     @NonNull Callback<SignedRawTxResult> callback);
    /**
     * Sign web3 type message
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param typedData EIP 712 structure JSON
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSignTypedDataSms(@NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String typedData,
                                     @NonNull String pin,
                                     @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign web3 type message
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param typedData EIP 712 structure JSON
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSignTypedDataSms(@NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String typedData, @NonNull PinSecret pin,
                                     @NonNull Callback<SignedRawTxResult> callback);


    /**
     * Sign web3 type message
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param typedData EIP 712 structure JSON
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSignTypedDataBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String typedData, @NonNull PinSecret pin,
                                     @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign web3 type message
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param typedData EIP 712 structure JSON
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSignTypedDataBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String typedData, @NonNull String pin,
                                     @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign wallect connect transaction
     *
     * @param id Wallet id
     * @param transactionData transaction data
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSignTransaction(long id, @NonNull String transactionData, @NonNull String pin,
                                     @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign wallect connect transaction
     *
     * @param id Wallet id
     * @param transactionData transaction data
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSignTransaction(long id, @NonNull String transactionData, @NonNull PinSecret pin,
                                     @NonNull Callback<SignedRawTxResult> callback);
    /**
     * Sign wallect connect transaction
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionData transaction data
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSignTransactionSms(@NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String transactionData,
                                     @NonNull PinSecret pin,
                                     @NonNull Callback<SignedRawTxResult> callback);
    /**
     * Sign wallect connect transaction
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionData transaction data
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSignTransactionSms(@NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String transactionData,
                                     @NonNull String pin,
                                     @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign wallect connect transaction
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionData transaction data
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSignTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String transactionData, @NonNull PinSecret pin,
                                     @NonNull Callback<SignedRawTxResult> callback);
    /**
     * Sign wallect connect transaction
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param transactionData transaction data
     * @param pin 6~~8 digits
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSignTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String transactionData, @NonNull String pin,
                                     @NonNull Callback<SignedRawTxResult> callback);

    /**
     * Sign web3 sign message
     *
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSignMessage(long id, @NonNull String message, @NonNull String pin,
                                                  @Nullable Map<String, Object> options,
                                                  @NonNull Callback<SignMessageResult> callback);

    /**
     * Sign web3 sign message
     *
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSignMessage(long id, @NonNull String message, @NonNull PinSecret pin,
                                                  @Nullable Map<String, Object> options,
                                                  @NonNull Callback<SignMessageResult> callback);

    /**
     * Sign web3 sign message
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSignMessageSms(@NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String message,
                                     @NonNull String pin,
                                                     @Nullable Map<String, Object> options,
                                     @NonNull Callback<SignMessageResult> callback);

    /**
     * Sign web3 sign message
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSignMessageSms(@NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String message,
                                     @NonNull PinSecret pin,
                                                     @Nullable Map<String, Object> options,
                                     @NonNull Callback<SignMessageResult> callback);


    /**
     * Sign web3 sign message
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSignMessageBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String message, @NonNull PinSecret pin,
                                     @Nullable Map<String, Object> options,
                                     @NonNull Callback<SignMessageResult> callback);

    /**
     * Sign web3 sign message
     *
     * @param uuid SMS token uuid
     * @param code SMS code
     * @param id Wallet id
     * @param message the message for sign
     * @param pin 6~~8 digits
     * @param options Key-value pair for extensive feature (ex: SIGN_NETWORK_ID)
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSignMessageBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code,
                                     long id, @NonNull String message, @NonNull String pin,
                                                     @Nullable Map<String, Object> options,
                                     @NonNull Callback<SignMessageResult> callback);
    /**
     * Send a web3 signed transaction data to the chain
     * @param id Wallet id
     * @param signedTx Signed transaction data (hex string)
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void walletConnectSendSignedTransaction(long id, @NonNull String signedTx,
                                      @NonNull Callback<SendSignedTxResult> callback);

    public abstract void getTenderTransactions(@NonNull String cursor, int page, int pageSize,
                                               @Nullable Map<String, Object> options,
                                               @NonNull Callback<GetTenderTransactionsResult> callback);

    public abstract void addTenderTransaction(@NonNull String tenderId, long walletId, @NonNull String txId,
                                              @NonNull Callback<AddTenderTransactionResult> callback);

    /**
     * Reports through AddTenderTransactionResult, the same result type addTenderTransaction uses,
     * so one callback type can serve both calls. It needs only the wallet id; no tender id or
     * transaction id is passed.
     */
    public abstract void getTenderTransactionUuid(long walletId, @NonNull Callback<AddTenderTransactionResult> callback);

    /**
     * Get wallect connect api history
     *
     * @param walletId Wallet id
     * @param offset API request offset
     * @param limit API request sizeß
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */

    public abstract void getWalletConnectApiHistory(long walletId, @NonNull int offset, @NonNull int limit,
                                                    @NonNull Callback<GetApiHistoryResult> callback);
    /**
     * Get Signed Tx by transaction ID
     *
     * @param walletId Wallet id
     * @param transactionId Transaction id
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getWalletConnectSignedTx(long walletId, @NonNull String transactionId,
                                                    @NonNull Callback<GetWalletConnectSignedTxResult> callback);

    /**
     * Get Unsigned Data by transaction ID
     *
     * @param walletId Wallet id
     * @param transactionId Transaction id
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getWalletConnectUnsignedData(long walletId, @NonNull String transactionId,
                                                 @NonNull Callback<GetWalletConnectUnsignedDataResult> callback);

    /**
     * Get wallect connect api history
     *
     * @param walletId Wallet id
     * @param offset API request offset
     * @param limit API request sizeß
     * @param options api request option
     * @param callback Use callback.getData() to retrieve result.
     */

    public abstract void getWalletConnectApiHistory(long walletId, @NonNull int offset, @NonNull int limit,
                                                    @Nullable Map<String, Object> options,
                                                    @NonNull Callback<GetApiHistoryResult> callback);

    /**
     * Get wallect connect sync
     *
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void walletConnectSync(@NonNull Callback<WalletConnectSyncResult> callback);

    /**
     * Get wallect connect nonce
     *
     * @param walletId Wallet id
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getNonce(long walletId,
                                   @NonNull Callback<GetNonceResult> callback);
    /**
     * Cancel a WalletConnet transaction
     * @param walletId Wallet id
     * @param transactionId Transaction id
     * @param pin 6~~8 digits
     * @param fee
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void cancelWalletConnectTransaction(long walletId, @NonNull String transactionId,
                                       String fee,
                                       @NonNull String pin,
                                       @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Cancel a WalletConnet transaction
     * @param walletId Wallet id
     * @param transactionId Transaction id
     * @param pin 6~~8 digits
     * @param fee
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void cancelWalletConnectTransaction(long walletId, @NonNull String transactionId,
                                                        String fee,
                                                        @NonNull PinSecret pin,
                                                        @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Cancel a WalletConnet transaction
     * @param walletId Wallet id
     * @param transactionId Transaction id
     * @param pin 6~~8 digits
     * @param fee
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void cancelWalletConnectTransactionSms(@NonNull String uuid, @NonNull String code, long walletId, @NonNull String transactionId,
                                                        String fee,
                                                        @NonNull PinSecret pin,
                                                        @NonNull Callback<CreateTransactionResult> callback);
    /**
     * Cancel a WalletConnet transaction
     * @param walletId Wallet id
     * @param transactionId Transaction id
     * @param pin 6~~8 digits
     * @param fee
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void cancelWalletConnectTransactionSms(@NonNull String uuid, @NonNull String code, long walletId, @NonNull String transactionId,
                                                           String fee,
                                                           @NonNull String pin,
                                                           @NonNull Callback<CreateTransactionResult> callback);
    /**
     * Cancel a WalletConnet transaction
     * @param walletId Wallet id
     * @param transactionId Transaction id
     * @param pin 6~~8 digits
     * @param fee
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void cancelWalletConnectTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long walletId, @NonNull String transactionId,
                                                        String fee,
                                                        @NonNull PinSecret pin,
                                                        @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Cancel a WalletConnet transaction
     * @param walletId Wallet id
     * @param transactionId Transaction id
     * @param pin 6~~8 digits
     * @param fee
     * @param callback Use callback.getData() to retrieve result.
     * @deprecated
     */
    public abstract void cancelWalletConnectTransactionBio(@NonNull FragmentActivity activity, @NonNull String uuid, @NonNull String code, long walletId, @NonNull String transactionId,
                                                           String fee,
                                                           @NonNull String pin,
                                                           @NonNull Callback<CreateTransactionResult> callback);

    /**
     * Get action token
     * @deprecated
     *
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getActionToken(@NonNull final Callback<GetActionTokenResult> callback);


    /**
     * Get sign message action token
     *
     * @param message request body to OTP validation
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getSignMessageActionToken(@NonNull String message, @NonNull Callback<GetActionTokenResult> callback);

    /**
     * Register Pubkey for UUID
     *
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void registerPubkey(@NonNull final Callback<RegisterPubkeyResult> callback);

    /**
     * Update device information
     * Should call this API when push token updated to person information.
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void updateDeviceInfo(int reason, @NonNull final Callback<UpdateDeviceInfoResult> callback);

    /**
     * Update device information
     * Should call this API when push token updated to person information.
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void updateDeviceInfo(Context context, @NonNull final Callback<UpdateDeviceInfoResult> callback);

    /**
     * Check support biometrics hardware type
     *
     * @param context context type
     */
    public abstract BiometricsType getBiometricsType(Context context);

    /**
     * Check if biometrics key is exist
     *
     */
    public abstract boolean isBioKeyExist();

    /**
     * Get sign action token
     * @deprecated
     *
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getSignedActionToken( @NonNull FragmentActivity activity, @NonNull String token,
                                               @NonNull String data, @NonNull final Callback<GetSignedActionTokenResult> callback);


    /**
     * Get sms code
     *
     * @param walletId Wallet id
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getTransactionSmsCode(long walletId, @NonNull final Callback<GetActionTokenResult> callback);

    /**
     * Get login sms code
     *
     * @param userId Wallet id
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getLoginSmsCode(long userId, @NonNull final Callback<GetActionTokenResult> callback);

    /**
     * Get sms code
     *
     * @param walletId Wallet id
     * @param type code Type
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getSmsCode(final int type, long walletId, @NonNull final Callback<GetActionTokenResult> callback);




    // financial api

    /**
     * Get finincial
     *
     * @param productIds Product id
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getFinancialProducts(@Nullable int[] productIds, @NonNull final Callback<GetFinancialProductsResult> callback);


    /**
     * Get finincial
     *
     * @param contractAddress contract address
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getFinancialHistory(int productId, @Nullable String contractAddress, @NonNull final Callback<GetFinancialHistoryResult> callback);

    /**
     * Get finincial
     *
     * @param cursor pagination offset
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getFinancialHistory(String productId, @Nullable String cursor, @NonNull final Callback<GetFinancialHistoryResult> callback);

    /**
     * Get finincial
     *
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getFinancialBonusList(@NonNull final Callback<GetFinancialBonusResult> callback);


    /**
     * Get finincial
     *
     * @param contractAddress contract address
     * @param subProductId product id
     * @param callback Use callback.getData() to retrieve result.
     */
    public abstract void getFinancialOrder(String contractAddress, String subProductId, @NonNull final Callback<GetFinancialOrderResult> callback);

    // financial api end



    /**
     * get Addresses Tags
     *
     * @param callback Use callback.getData() to retrieve result.
     */

    public abstract void getAddressesTags(long walletId, @Nullable String[] addresses, @NonNull Callback<GetAddressesTagsResult> callback);


    /**
     * get currency traits
     *
     * @param callback Use callback.getData() to retrieve result.
     */

    public abstract void getCurrencyTraits(long chainId, @Nullable String contractAddress,long decimal, @Nullable String symbol, @NonNull Callback<GetCurrencyTraitsResult> callback);

    /**
     * get Estimate Gas
     *
     * @param callback Use callback.getData() to retrieve result.
     */

    public abstract void getEstimateGas(long chainId, @Nullable String data,@NonNull Callback<GetEstimateGasResult> callback);



    /**
     * get same currency wallet limit
     *
     * @param callback Use callback.getData() to retrieve result.
     */

    public abstract void getSameCurrencyWalletLimit(@NonNull Callback<GetSameCurrencyWalletLimitResult> callback);

}
