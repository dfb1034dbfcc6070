/*
 * Public counterpart of ApplicantStatusResponse, whose review detail appears here as a
 * ReviewResult.
 */
package com.syverio.wallet.service.auth.results;

import com.syverio.wallet.service.auth.ReviewResult;

public class GetApplicantStatusResult {
    public String createDate;
    public ReviewResult reviewResult;
    public String reviewStatus;
}
