/*
 * Holds one text in three fields, en, tw and cn, any of which may be null.
 */
package com.syverio.wallet.service.wallet;

public class I18nStr {
    public String en;
    public String tw;
    public String cn;
}
