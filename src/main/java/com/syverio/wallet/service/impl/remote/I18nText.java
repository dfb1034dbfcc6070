/*
 * Holds one text in three variants: en, tw and cn.
 */
package com.syverio.wallet.service.impl.remote;

public class I18nText {
    public String en;
    public String tw;
    public String cn;
}
