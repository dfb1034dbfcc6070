/*
 * Backend body for v1/kyc/applicant-status. Its nested ReviewDetail has the same fields as the
 * public ReviewResult.
 */
package com.syverio.wallet.service.impl.model;

public class ApplicantStatusResponse {
    public String createDate;
    public ReviewDetail reviewDetail;
    public String reviewStatus;

    public static class ReviewDetail {
        public String moderationComment;
        public String clientComment;
        public String reviewAnswer;
        public String[] rejectLabels;
        public String reviewRejectType;
    }
}
