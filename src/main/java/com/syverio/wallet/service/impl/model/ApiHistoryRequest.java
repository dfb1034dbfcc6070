/*
 * Paging request: start and rows select the page, and startTime and endTime are boxed so they can
 * be left null.
 */
package com.syverio.wallet.service.impl.model;

public class ApiHistoryRequest {
    public int start;
    public int rows;
    public String apiName;
    public Long startTime;
    public Long endTime;
}
