/*
 * RAM quota and usage plus NET and CPU used, available and max figures for an EOS account. Each
 * amount and refund long is paired with its own int precision field.
 */
package com.syverio.wallet.service.impl.remote;

public class EosResourceStateResponse {
    public long ramQuota;
    public long ramUsage;
    public long netUsed;
    public long netAvailable;
    public long netMax;
    public long netAmount;
    public int netAmountPrecision;
    public long netRefund;
    public int netRefundPrecision;
    public long cpuUsed;
    public long cpuAvailable;
    public long cpuMax;
    public long cpuAmount;
    public int cpuAmountPrecision;
    public long cpuRefund;
    public int cpuRefundPrecision;
}
