/*
 * Public form of a KYC review's outcome, with the same fields as
 * ApplicantStatusResponse.ReviewDetail.
 */
package com.syverio.wallet.service.auth;

public class ReviewResult {
    public String moderationComment;
    public String clientComment;
    public String reviewAnswer;
    public String[] rejectLabels;
    public String reviewRejectType;
}
