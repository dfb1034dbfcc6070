/*
 * Part of the wallet backend stand-in (see Backend): the account paths of the SDK's AuthApi.
 */
package com.syverio.wallet.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syverio.wallet.service.util.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(Backend b) {
        b.open("v1/sign-up", r -> {
            String name = r.str("account");
            if (name.isEmpty() || r.str("password").isEmpty()) {
                throw Backend.invalid("Account and password are required");
            }
            if (b.accounts.containsKey(name)) {
                throw new Backend.Fault(409, Backend.ACCOUNT_EXISTS, "Account exists");
            }
            Backend.Account account = new Backend.Account();
            account.id = b.nextId();
            account.name = name;
            account.passwordHash = CryptoUtil.doubleSha256Hex(r.str("password"));
            account.referralCode = "R" + account.id;
            if (r.obj("params") != null) {
                for (Map.Entry<String, JsonElement> param : r.obj("params").entrySet()) {
                    account.params.put(param.getKey(), param.getValue().getAsString());
                }
            }
            b.accounts.put(name, account);
            return null;
        });

        b.open("v1/sign-in", r -> {
            Backend.Account account = b.accounts.get(r.str("account"));
            if (account == null || !account.passwordHash.equals(CryptoUtil.doubleSha256Hex(r.str("password")))) {
                throw new Backend.Fault(400, Backend.WRONG_PASSWORD, "Wrong account or password");
            }
            if (account.revoked) {
                throw new Backend.Fault(403, Backend.ACCOUNT_REVOKED, "Account is revoked");
            }
            b.sessions.remove(account.userToken);
            account.userToken = Backend.random(40);
            b.sessions.put(account.userToken, account);
            JsonObject answer = new JsonObject();
            answer.addProperty("userId", account.id);
            answer.addProperty("userToken", account.userToken);
            answer.addProperty("k2appPub", b.k2appPub);
            answer.addProperty("pinToken", b.rotatePinToken(account));
            return answer;
        });

        b.open("v1/sign-out", r -> {
            b.sessions.remove(r.token);
            return null;
        });

        b.get("v1/user/state", r -> {
            Backend.Account a = r.user;
            JsonObject state = new JsonObject();
            state.addProperty("enableBiometrics", a.bioKey != null);
            state.addProperty("skipSmsVerify", !"true".equals(a.params.get("sms_verify")));
            state.addProperty("accountSkipSmsVerify", !"true".equals(a.params.get("sms_verify")));
            state.addProperty("smsVerified", a.smsVerified);
            state.addProperty("setPin", a.pinHash != null);
            state.addProperty("setSecurityQuestions", a.questions != null);
            state.addProperty("realName", a.realName);
            state.addProperty("email", a.name);
            state.addProperty("language", a.params.getOrDefault("language", "en"));
            state.addProperty("enableWalletconnect", !a.records.isEmpty());
            state.addProperty("countryCode", a.countryCode);
            state.addProperty("phone", a.phone);
            state.addProperty("userReferralCode", a.referralCode);
            state.addProperty("linkUserReferralCode", a.linkedReferralCode);
            state.addProperty("liquidKey", CryptoUtil.doubleSha256Hex(a.name).substring(0, 16));
            return state;
        });

        // KYC: an applicant made by createKyc, with its tokens and review state.
        b.post("v1/kyc", r -> {
            JsonObject kyc = new JsonObject();
            kyc.addProperty("flowName", r.str("flowName"));
            kyc.addProperty("createDate", String.valueOf(System.currentTimeMillis()));
            kyc.addProperty("token", Backend.random(24));
            r.user.kyc = kyc;
            return null;
        });
        b.get("v1/kyc/access-token", r -> {
            JsonObject kyc = kyc(r.user);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", Backend.str(kyc, "token"));
            answer.addProperty("flowName", Backend.str(kyc, "flowName"));
            answer.addProperty("apiUrl", b.url() + "kyc");
            return answer;
        });
        b.get("v1/kyc/share-token", r -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("token", CryptoUtil.doubleSha256Hex(Backend.str(kyc(r.user), "token")));
            answer.addProperty("forClientId", "client-" + r.user.id);
            return answer;
        });
        b.get("v1/kyc/setting", r -> {
            return Backend.answer("result", r.user.kyc != null);
        });
        b.get("v1/kyc/applicant-status", r -> {
            JsonObject kyc = kyc(r.user);
            JsonObject detail = new JsonObject();
            detail.addProperty("moderationComment", "");
            detail.addProperty("clientComment", "");
            detail.addProperty("reviewAnswer", r.user.realName == null ? "RED" : "GREEN");
            detail.add("rejectLabels", new JsonArray());
            detail.addProperty("reviewRejectType", r.user.realName == null ? "RETRY" : "");
            JsonObject answer = new JsonObject();
            answer.addProperty("createDate", Backend.str(kyc, "createDate"));
            answer.add("reviewDetail", detail);
            answer.addProperty("reviewStatus", "completed");
            return answer;
        });

        b.get("v1/users/search", r -> {
            String keyword = r.query("keyword");
            JsonArray users = new JsonArray();
            for (Backend.Account account : b.accounts.values()) {
                if (!account.revoked && (account.referralCode.equals(keyword)
                        || (account.realName != null && account.realName.contains(keyword)))) {
                    JsonObject user = new JsonObject();
                    user.addProperty("referralCode", account.referralCode);
                    user.addProperty("realName", account.realName);
                    users.add(user);
                }
            }
            return Backend.answer("users", users);
        });
        b.post("v1/user/real-name", r -> {
            r.user.realName = r.str("realName");
            return null;
        });

        // PIN set-up, change, backup questions and recovery.
        b.post("v1/pin/setup", r -> {
            JsonObject pin = r.obj("pin");
            if (r.user.pinHash != null) {
                throw Backend.invalid("PIN is set already");
            }
            b.checkPinToken(r.user, pin);
            r.user.pinHash = b.pinHash(pin);
            return pinToken(b, r.user);
        });
        b.post("v1/pin/change", r -> {
            JsonObject change = r.obj("change");
            String token = b.unsealRsa(Backend.str(change, "oldPinCipher"));
            if (r.user.pinHash == null || !r.user.pinHash.equals(Backend.aesOpen(token, Backend.str(change, "newPinCipher")))) {
                throw new Backend.Fault(400, Backend.WRONG_PIN, "Wrong PIN");
            }
            r.user.pinHash = Backend.aesOpen(token, Backend.str(change, "newPinSalt"));
            return null;
        });
        b.post("v1/pin/validate", r -> {
            JsonObject pin = r.obj("pin");
            b.checkPinToken(r.user, pin);
            return Backend.answer("pass", r.user.pinHash != null
                    && r.user.pinHash.equals(b.pinHash(pin)));
        });
        b.post("v1/pin/backup-challenge", r -> {
            b.checkPin(r.user, r.obj("pin"));
            r.user.questions = strings(r.body.getAsJsonArray("questions"));
            r.user.answers = strings(r.body.getAsJsonArray("answers"));
            return null;
        });
        b.get("v1/pin/restore-questions", r -> {
            if (r.user.questions == null) {
                throw Backend.notFound("Backup questions");
            }
            return Backend.answer("questions", r.user.questions);
        });
        b.post("v1/pin/restore-questions", r -> {
            checkAnswers(r);
            return null;
        });
        b.post("v1/pin/restore", r -> {
            checkAnswers(r);
            r.user.pinHash = b.pinHash(r.obj("pin"));
            return null;
        });
        b.post("v1/pin/forgot", r -> {
            r.user.recoveryCode = b.sendCode();
            return Backend.answer("handleNum", ++r.user.forgotCount);
        });
        b.post("v1/pin/recovery-code", r -> {
            checkRecoveryCode(r);
            return null;
        });
        b.post("v1/pin/recover", r -> {
            checkRecoveryCode(r);
            r.user.pinHash = b.pinHash(r.obj("pin"));
            r.user.recoveryCode = null;
            return null;
        });

        // Profile: push token, phone with its OTP, referral code, revocation.
        b.post("v1/user/push-token", r -> {
            r.user.pushToken = r.str("platform") + ":" + r.str("token");
            return null;
        });
        b.post("v1/user/phone", r -> {
            r.user.phone = r.str("phone");
            r.user.countryCode = r.str("countryCode");
            r.user.smsVerified = false;
            return Backend.answer("actionToken", b.issueOtp(r.user));
        });
        b.post("v1/otp/verify", r -> {
            b.checkOtp(r.user, r.str("actionToken"), r.str("otpCode"));
            r.user.smsVerified = true;
            return null;
        });
        b.post("v1/user/referral-code", r -> {
            String code = r.str("referralCode");
            boolean known = false;
            for (Backend.Account account : b.accounts.values()) {
                known |= account != r.user && account.referralCode.equals(code);
            }
            if (!known) {
                throw Backend.notFound("Referral code " + code);
            }
            r.user.linkedReferralCode = code;
            return null;
        });
        b.post("v1/user/revoke", r -> {
            JsonObject pin = r.obj("pin");
            if (pin != null) {
                b.checkPin(r.user, pin);
            } else if (r.user.pinHash != null) {
                throw new Backend.Fault(400, Backend.WRONG_PIN, "PIN required");
            }
            r.user.revoked = true;
            return null;
        });
    }

    private static JsonObject kyc(Backend.Account account) {
        if (account.kyc == null) {
            throw Backend.notFound("KYC applicant");
        }
        return account.kyc;
    }

    private static JsonObject pinToken(Backend b, Backend.Account account) {
        return Backend.answer("pinToken", b.rotatePinToken(account));
    }

    private static String[] strings(JsonArray array) {
        String[] values = new String[array == null ? 0 : array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsString();
        }
        return values;
    }

    /** The answers must be the hashes setup stored, for the same questions. */
    private static void checkAnswers(Backend.Req r) {
        Map<String, String> stored = new HashMap<>();
        String[] questions = r.user.questions == null ? new String[0] : r.user.questions;
        for (int i = 0; i < questions.length; i++) {
            stored.put(questions[i], r.user.answers[i]);
        }
        String[] asked = strings(r.body.getAsJsonArray("questions"));
        String[] answers = strings(r.body.getAsJsonArray("answers"));
        boolean match = asked.length == questions.length && answers.length == asked.length;
        for (int i = 0; match && i < asked.length; i++) {
            match = answers[i].equals(stored.get(asked[i]));
        }
        if (!match) {
            throw new Backend.Fault(400, Backend.WRONG_ANSWERS, "Wrong answers");
        }
    }

    private static void checkRecoveryCode(Backend.Req r) {
        if (r.user.recoveryCode == null || !r.user.recoveryCode.equals(r.str("recoveryCode"))) {
            throw new Backend.Fault(400, Backend.WRONG_RECOVERY_CODE, "Wrong recovery code");
        }
    }
}
