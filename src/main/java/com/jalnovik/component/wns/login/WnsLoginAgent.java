/*
 * Drives account login and logout through the WNS client and relays each outcome to one
 * LoginListener. Password, A1, temporary A1 and verify-code logins start an auth call whose result
 * lands in one shared auth callback. On success that callback stores the account info and A2
 * ticket, then starts a WNS login whose result lands in a shared login callback that reports
 * success or failure. Login status, the logging-out flag and a count of failed attempts are shared
 * by these paths, and enough counted failures run SuicideAgent. Ticket getters read A2/B2 tickets
 * from the client and fall back to a copy of A2, B2 and B2Gt mirrored in shared preferences.
 */
package com.jalnovik.component.wns.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Base64;

import com.jalnovik.app.Qzone;
import com.jalnovik.app.QzoneApi;
import com.jalnovik.app.internal.Ticket;
import com.jalnovik.component.business.global.QZoneResult;
import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.report.MMSystemReporter;
import com.jalnovik.component.wns.WnsClientInn;
import com.jalnovik.component.wns.WnsNetworkAgent;
import com.jalnovik.component.wns.account.LoginUserSig;
import com.jalnovik.component.wns.account.QzoneUser;
import com.jalnovik.component.wns.suicide.SuicideAgent;
import com.jalnovik.utils.log.QZLog;
import com.jalnovik.utils.vip.QZoneMTAReportUtil;
import com.tencent.component.utils.LogUtil;
import com.tencent.component.utils.preference.PreferenceManager;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于处理wns的登录消息
 * 
 */

public class WnsLoginAgent implements LoginAgent, LoginHistoryManageAgent {
	private static final String TAG = "WnsLoginAgent";

	// 这些错误码不计入登录失败次数
	private static final int[] UNCOUNTED_LOGIN_ERRORS = { 0, 1, 4, 2, 523, 519, 9, -55 };

	/**
	 * These values are written into an AccountInfo's login type. isLoginedByType tests LOGIN_AUTO
	 * as a bit mask, not by equality.
	 */
	public static class QzoneLoginType {
		public static int LOGIN_WITH_PASSWORD = 0;
		public static int LOGIN_REQUIRE_PASSWORD = 1;
		public static int LOGIN_AUTO = 2;
	}

	private LoginRequest.LoginType mLoginType;
	/**
	 * Counted login failures since the last success. Only onLoginSuccess resets it to 0.
	 */
	private int mLoginErrorTimes = 0;
	/**
	 * Threshold for running SuicideAgent in onLoginFailed. It can be changed through
	 * setMaxErrorLoginTimes.
	 */
	private int mMaxErrorTimes = 3;

	private RemoteCallback.AuthCallback mWnsAuthPswCallback = null;
	private RemoteCallback.LoginCallback mWnsLoginCallback = null;

	private RemoteCallback.AuthCallback mRemoteAuthRefreshCallback = null;
	/**
	 * In-memory copy of the last A2, B2 and B2Gt tickets, mirrored to the "QZ_tickets"
	 * preferences. getUserSig returns it when the client has no live tickets.
	 */
	private LoginUserSig unReliableLoginUserSig = new LoginUserSig();

	private LoginListener mLoginListener = null;

	private QZoneServiceCallback mLogoutServiceCallback = null;

	private LoginManager.LoginStatus mLoginStatus = LoginManager.LoginStatus.NOT_LOGIN;

	/**
	 * Volatile because refresh callbacks read it through isLogoutting. logout sets it;
	 * onLogoffResult and onStartLogin clear it.
	 */
	private volatile boolean logoutting;

	/**
	 * Passed as the guest argument of the WNS login calls made by fastLogin and by auth actions
	 * 100, 109 and 105.
	 */
	private boolean mIsGuest = false;

	private static WnsLoginAgent sLoginAgent = null;

	/**
	 * Result code reported by refreshUserSigInfo when it is called without a user.
	 */
	public static int result_no_loginuser = 9999;

	private WnsLoginAgent() {

		mLoginStatus = LoginManager.LoginStatus.NOT_LOGIN;
	}

	/**
	 * Every auth entry point (password, A1, temp A1, verify code submit and refresh, password-sig
	 * retry, MSF sync) shares this one callback, created lazily under the class lock. Its handling
	 * therefore depends only on the action code carried back in the args.
	 */
	private RemoteCallback.AuthCallback getWnsAuthPswCallback() {
		// Callback for wns auth results

		if (this.mWnsAuthPswCallback == null) {
			synchronized (WnsLoginAgent.class) {
				if (this.mWnsAuthPswCallback == null) {
					this.mWnsAuthPswCallback = new RemoteCallback.AuthCallback() {

						@Override
						public void onAuthFinished(RemoteData.AuthArgs arg, RemoteData.AuthResult result) {
							int resultCode = result.getResultCode();
							AccountInfo info = result.getAccountInfo();
							A2Ticket tinfo = result.getTicket();
							// Actions 100, 109 and 105 save the account and ticket on code 0, then
							// chain into a WNS login; code 2 shows a verify code. Actions 103 and
							// 111 chain into a login with the guest flag forced true. Action 106
							// shows a verify code on success. Anything else fails with its code.
							switch (arg.getAction()) {
							case 100:
							case 109:
								if (resultCode == 0) {
									// 保存快登信息到qzone本地
									info.setLoginType(QzoneLoginType.LOGIN_AUTO);
									saveAccount(arg.getNameAccount(), info);
									saveTickets(arg.getNameAccount(), tinfo);
									QZLog.d(TAG, "save a&t,arg.nameAccount:" + arg.getNameAccount() + ",a" + info + ",t a2 len:" + ((tinfo != null) ? tinfo.getA2().length : -1));
									// 向wns发起快登请求
									WnsClientInn.getInstance().getWnsClient().login(arg.getNameAccount(), mIsGuest, isPushEnabled(arg.getNameAccount()), getPushFlag(arg.getNameAccount()),
											getWnsLoginCallback());
								} else if (resultCode == 2) {
									onVerifyCode(result.getVerifyCode(), result.getErrorMessage());
								} else {
									onLoginFailed(resultCode, result.getErrorMessage());
								}
								break;

							case 103:
							case 111:
								QZLog.d(TAG, "begin Msf Sync,uin:" + arg.getNameAccount());
								if (resultCode == 0) {
									// Same login call shape as syncQQAccount: guest true, then 0
									// and true as the last two arguments.
									WnsClientInn.getInstance().getWnsClient().login(arg.getNameAccount(), true, isPushEnabled(arg.getNameAccount()), getPushFlag(arg.getNameAccount()),
											getWnsLoginCallback(), 0, true);
								} else {
									// msf 同步登录失败
									onLoginFailed(resultCode, result.getErrorMessage());
								}
								break;

							case 105: // 提交验证码后，发起登录
								if (resultCode == 0) {
									info.setLoginType(QzoneLoginType.LOGIN_AUTO);
									saveAccount(arg.getNameAccount(), info);
									saveTickets(arg.getNameAccount(), tinfo);
									QZLog.d(TAG, "end verycode,save a&t,arg.nameAccount:" + arg.getNameAccount() + ",a" + info + ",t a2 len:" + ((tinfo != null) ? tinfo.getA2().length : -1));
									WnsClientInn.getInstance().getWnsClient().login(arg.getNameAccount(), mIsGuest, isPushEnabled(arg.getNameAccount()), getPushFlag(arg.getNameAccount()),
											getWnsLoginCallback());
								} else {
									// Code 2 here means another verify code is needed, so the
									// listener gets the new image instead of a failure.
									if (resultCode == 2) {
										onVerifyCode(result.getVerifyCode(), result.getErrorMessage());
									} else {
										onLoginFailed(resultCode, result.getErrorMessage());
									}
								}
								break;

							case 106:
								if (resultCode == 0) {
									onVerifyCode(result.getVerifyCode(), result.getErrorMessage());
								} else {
									onLoginFailed(resultCode, result.getErrorMessage());
								}
								break;

							default:
								onLoginFailed(resultCode, result.getErrorMessage());
								break;
							}
						}

					};
				}
			}
		}
		return this.mWnsAuthPswCallback;
	}

	/**
	 * Shared result handler for every WNS login call in this class, created lazily under the class
	 * lock. Success goes to onLoginSuccess; failure either retries through the auth callback or
	 * ends in onLoginFailed.
	 */
	private RemoteCallback.LoginCallback getWnsLoginCallback() {

		if (this.mWnsLoginCallback == null) {
			synchronized (WnsLoginAgent.class) {
				if (this.mWnsLoginCallback == null) {
					this.mWnsLoginCallback = new RemoteCallback.LoginCallback() {
						@Override
						public void onLoginFinished(RemoteData.LoginArgs arg, RemoteData.LoginResult result) {
							QZLog.w("starttime", "Login--WnsLoginAgent onLoginFinished()-Start(From WNS)");
							int resultCode = result.getResultCode();
							String account = arg.getNameAccount();
							if (resultCode == 0) {
								AccountInfo userInfo = result.getAccountInfo();
								// When the result carries no account info, the copy saved by the
								// auth step is used instead. If both are missing the login is
								// treated as failed with the original code 0.
								if (userInfo == null)
									userInfo = AccountDB.getAccountInfo(account);

								if (account == null || userInfo == null) {
									QZLog.e(TAG, "unExcept Error :onLoginFinished errorCode[" + resultCode + "]account or AccountDB.getAccountInfo(account) = null");
									onLoginFailed(resultCode, null);
								} else {

									QZoneMTAReportUtil.getInstance().reportLoginUin(userInfo.getUinStr());
									userInfo.setLoginType(QzoneLoginType.LOGIN_AUTO);
									userInfo.setLoginTime(System.currentTimeMillis());
									// Account info is re-saved with LOGIN_AUTO and the current
									// time only for non-MOBILEQQ login types.
									if (null != userInfo && getCurrentLoginType() != LoginRequest.LoginType.MOBILEQQ_LOGIN && getCurrentLoginType() != LoginRequest.LoginType.MOBILEQQ_LOGIN_NEW) {
										AccountDB.saveAccountInfo(account, userInfo);
									}
									QZLog.w("starttime", "Login--WnsLoginAgent onLoginFinished()-1");
									// A successful MOBILEQQ_LOGIN that returns uin 0 is not
									// reported as success. It starts an MSF sync whose result
									// comes back through the shared auth callback.
									if (userInfo.getUin() == 0 && getCurrentLoginType() == LoginRequest.LoginType.MOBILEQQ_LOGIN) {
										QZLog.w(TAG, "LoginSucc ,but Uin:" + userInfo.getUin() + "try to syncMSF:" + account);
										WnsClientInn.getInstance().getWnsClient().authSyncWithMsf(account, getWnsAuthPswCallback());
									} else {
										QzoneUser user = convertUserInfo2LoginUser(userInfo);
										// Status is set before the listener is called, so
										// handleLoginSuccess already sees LOGIN_SUCCESS.
										setCurrentLoginStatus(LoginManager.LoginStatus.LOGIN_SUCCESS);

										QZLog.w("starttime", "Login--WnsLoginAgent onLoginFinished()-2");
										onLoginSuccess(user);

									}
								}
							} else {
								QZLog.w(TAG, "LoginFailed ,errCode:" + resultCode + "nameAccount:" + account);
								switch (resultCode) {
								case 1:
									// Code 1 re-authenticates with the stored password signature.
									// A successful retry lands in the auth callback and loops back
									// here.
									WnsClientInn.getInstance().getWnsClient().authPasswordSig(account, getWnsAuthPswCallback());
									break;
								case 2:
									if (getCurrentLoginType() == LoginRequest.LoginType.MOBILEQQ_LOGIN) {
										QZLog.w(TAG, "LoginFailed ,errCode:" + resultCode + "nameAccount:" + account + "start msf async");
										WnsClientInn.getInstance().getWnsClient().authSyncWithMsf(account, getWnsAuthPswCallback());
									} else {
										QZLog.w(TAG, "LoginFailed ,errCode:" + resultCode + "nameAccount:" + account + "loginfailed! return");
										// For non-MOBILEQQ logins code 2 is reported to the
										// listener as 16, so it is counted and shown under that
										// code.
										onLoginFailed(16, null);
									}
									break;
								default:
									onLoginFailed(resultCode, null);
								}
							}
						}
					};
				}

			}
		}
		return this.mWnsLoginCallback;
	}

	/**
	 * Lazily created singleton under the class lock. All callbacks and listeners hang off this one
	 * instance.
	 */
	public static WnsLoginAgent getInstance() {
		if (sLoginAgent == null) {
			synchronized (WnsLoginAgent.class) {
				if (sLoginAgent == null) {
					sLoginAgent = new WnsLoginAgent();
				}
			}
		}

		return sLoginAgent;
	}

	public synchronized LoginRequest.LoginType getCurrentLoginType() {
		return this.mLoginType;
	}

	/**
	 * Returns false for any code in UNCOUNTED_LOGIN_ERRORS and true for all others, so an unknown
	 * code counts toward mMaxErrorTimes.
	 */
	public boolean isThisErrorNeedBeCounted(int resultCode) {
		boolean def = true;
		for (int error : UNCOUNTED_LOGIN_ERRORS) {
			if (resultCode == error) {
				def = false;
				break;
			}
		}
		return def;
	}

	/**
	 * The logout service callback is notified before it is cleared. logoutting stays true while
	 * listeners run, so they still see isLogoutting() as true.
	 */
	void onLogoffResult(int retCode) {
		QZLog.i(TAG, "onLogoffResult[result: " + retCode + "]");
		onLogoutFinish(retCode);
		mLogoutServiceCallback = null;
		logoutting = false;
	}

	void onVerifyCode(byte[] verifyCode, String msg) {
		QZLog.i(TAG, "onVerifyCode");
		if (null == verifyCode) {
			QZLog.i(TAG, "login need verifyCode but verifyCode is null!");
		} else if (null != mLoginListener) {
			mLoginListener.onNeedVerifyCode(verifyCode, msg);
		} else {
			QZLog.i(TAG, "login need verifyCode but mLoginListener is null!");
		}
	}

	/**
	 * The service callback receives a QZoneResult built with 1000008 and carrying the logout code.
	 * The listener then gets the raw code.
	 */
	private void onLogoutFinish(int resultCode) {
		if (mLogoutServiceCallback != null) {
			QZoneResult result = new QZoneResult(1000008);
			result.setReturnCode(resultCode);
			mLogoutServiceCallback.onResult(result);
		} else {
			QZLog.i(TAG, "logout finish but mLogoutServiceCallback is null!");
		}

		if (null != mLoginListener) {
			mLoginListener.onLogoutFinish(resultCode);
		} else {
			QZLog.i(TAG, "logout finish but mLoginListener is null!");
		}
	}

	@Override
	public void setMaxErrorLoginTimes(int times) {
		this.mMaxErrorTimes = times;
	}

	/**
	 * Code 583 is only logged: the counter, status and listener stay untouched. Other codes reset
	 * the status to NOT_LOGIN, and only counted codes advance the failure counter.
	 */
	private void onLoginFailed(int resultCode, String msg) {
		if (resultCode == 583) {
			QZLog.i(TAG, "SDK onLoginResult resultCode: " + resultCode + ",errorMessage:" + msg);
		} else {
			if (this.isThisErrorNeedBeCounted(resultCode)) {
				++this.mLoginErrorTimes;
				// With the default limit of 3, three counted failures such as code 5 take the
				// counter 1, 2, 3. The third one runs SuicideAgent, and so does every further
				// counted failure until a success resets it.
				if (this.mLoginErrorTimes >= this.mMaxErrorTimes) {
					SuicideAgent.getInstance().excute();
				}

			}
			setCurrentLoginStatus(LoginManager.LoginStatus.NOT_LOGIN);
			// An empty message is replaced by the WNS error text for the code.
			String errorMessage = TextUtils.isEmpty(msg) ? com.tencent.wns.data.Error.getErrorMessage(resultCode) : msg;
			QZLog.i(TAG, "SDK onLoginResult resultCode: " + resultCode + ",errorMessage:" + errorMessage);
			// Code -61 still counts and resets the status, but the listener is never told.
			if (resultCode != -61) {
				if (null != mLoginListener) {

					mLoginListener.handleLoginFailed(resultCode, errorMessage);
				} else {
					QZLog.i(TAG, "login failed but mLoginListener is null!");
				}
			}
		}
	}

	private void onLoginSuccess(QzoneUser currentUser) {
		// Any success, from any path, clears the failure count.
		this.mLoginErrorTimes = 0;
		if (null != mLoginListener) {
			QZLog.v("starttime", "Login--WnsLoginAgent onLoginSuccess()-Start:");
			mLoginListener.handleLoginSuccess(currentUser);
		} else {
			QZLog.i(TAG, "login success but mLoginListener is null!");
		}
	}

	@Override
	public List<QzoneUser> getUserList() {
		// A null account list yields an empty list. A null entry becomes a null user through
		// convertUserInfo2LoginUser.
		List<QzoneUser> result_ret = new ArrayList<QzoneUser>();
		List<AccountInfo> accountInfos = AccountDB.getAccountList();
		if (accountInfos != null) {
			for (AccountInfo temp : accountInfos) {
				QzoneUser tempUser = convertUserInfo2LoginUser(temp);
				result_ret.add(tempUser);
			}
		}
		return result_ret;
	}

	@Override
	public void removeUser(String uin) {
		AccountDB.clearAccountInfo(uin);
	}

	@Override
	public void login(String account, String password, boolean rememberMe) {
		// Each auth-based login sets LOGGING and clears the logging-out flag before the request,
		// so the auth result arrives with that state already set.
		onStartLogin(account);
		WnsClientInn.getInstance().getWnsClient().authPassword(account, password, getWnsAuthPswCallback());
	}

	@Override
	public void login(String account, byte[] a1, boolean rememberMe) {
		onStartLogin(account);
		WnsClientInn.getInstance().getWnsClient().authFastLoginA1(account, a1, getWnsAuthPswCallback());
	}

	@Override
	public void loginTemp(String account, byte[] a1tmp, boolean reportToWT) {
		onStartLogin(account);
		WnsClientInn.getInstance().getWnsClient().authFastLoginA1Temp(account, a1tmp, getWnsAuthPswCallback());
	}

	@Override
	public void fastLogin(String account) {
		QZLog.v("starttime", "Login--WnsLoginAgent fastLogin()-Start:");

		// Skips the auth step and goes straight to the WNS login step. The report below is sent as
		// soon as the request is issued, not when its result arrives.
		onStartLogin(account);

		WnsClientInn.getInstance().getWnsClient().login(account, mIsGuest, isPushEnabled(account), getPushFlag(account), getWnsLoginCallback());

		MMSystemReporter.report("qz.fastlogin", 0, "");
	}

	private void onStartLogin(String account) {
		setCurrentLoginStatus(LoginManager.LoginStatus.LOGGING);
		this.logoutting = false;
	}

	@Override
	public void loginWithVerifyCode(String account, String code) {
		QZLog.i(TAG, "loginWithVerifyCode [uin:" + account + ",verifyCode:" + code + "]");
		// Status becomes LOGGING even when a null account or a null or empty code means nothing is
		// sent.
		onStartLogin(account);
		if (code != null) {
			if (account != null) {
				if (!TextUtils.isEmpty(code))
					WnsClientInn.getInstance().getWnsClient().authSubmitCode(account, code.getBytes(), getWnsAuthPswCallback());
			}
		}
	}

	private void saveAccount(String account, AccountInfo userInfo) {
		AccountDB.saveAccountInfo(account, userInfo);
	}

	private void saveTickets(String account, A2Ticket tinfo) {
		AccountDB.getStorage().updateA2Ticket(account, tinfo);
	}

	public AccountInfo getAccount(String account) {
		return AccountDB.getAccountInfo(account);
	}

	@Override
	public void refreshVerifyCode(String account) {
		QZLog.i(TAG, "refreshVerifyCode [uin:" + account + "]");
		// The refreshed code comes back through the shared auth callback, which passes it to
		// onVerifyCode.
		WnsClientInn.getInstance().getWnsClient().authRefreshCode(account, getWnsAuthPswCallback());
	}

	@Override
	public QzoneUser getLastLoginUser() {
		return convertUserInfo2LoginUser(AccountDB.lastLoginAccount());
	}

	@Override
	public void logoutAll() {

		WnsClientInn.getInstance().getWnsClient().logoutAll(true, null);
	}

	@Override
	public void logoutAllExcept(String account) {

		WnsClientInn.getInstance().getWnsClient().logoutExcept(account, true, null);
	}

	@Override
	public boolean isLoginedByType(long uin) {
		AccountInfo lastAccount = AccountDB.lastLoginAccount();
		if (lastAccount == null) {
			return false;
		}
		if (lastAccount.getUin() != uin) {
			return false;
		}

		// Passes only when the stored login type has LOGIN_AUTO's bit set. For example, type 2
		// gives 2 & 2 = 2 and returns true, while type 1 gives 1 & 2 = 0 and returns false.
		if ((lastAccount.getLoginType() & QzoneLoginType.LOGIN_AUTO) <= 0) {
			return false;
		}
		return true;
	}

	@Override
	public synchronized void logout(QZoneServiceCallback serviceCallback, String account, boolean isChangingUser) {
		// The callback is stored before the request so onLogoutFinish can reach it when WNS
		// answers.
		this.mLogoutServiceCallback = serviceCallback;

		this.logoutting = true;

		// Status drops to NOT_LOGIN at once, before WNS confirms the logout.
		setCurrentLoginStatus(LoginManager.LoginStatus.NOT_LOGIN);

		WnsClientInn.getInstance().getWnsClient().logout(AccountDB.toUin(account), true, new RemoteCallback.LogoutCallback() {

			@Override
			public void onLogoutFinished(RemoteData.LogoutArgs arg, RemoteData.LogoutResult result) {
				// The logout result is not inspected; completion is always reported with code 0.
				onLogoffResult(0);
			}
		});

		// Persists the mirrored tickets on every logout. This does nothing if any of the three is
		// still null.
		saveUnreliableTickets2SharedPreference();
	}

	/**
	 * Returns null for null input, so callers such as getLastLoginUser can return null. The
	 * AccountInfo login type becomes the user's auto-login value.
	 */
	public static QzoneUser convertUserInfo2LoginUser(AccountInfo userAccountInfo) {
		QzoneUser cloginUser = null;
		if (userAccountInfo == null) {
			QZLog.e(TAG, "  userAccountInfo is NULL");
		} else {
			cloginUser = new QzoneUser();
			cloginUser.setAccount(userAccountInfo.getNameAccount());
			cloginUser.setLoginTime(userAccountInfo.getLoginTime());
			cloginUser.setNickName(userAccountInfo.getNickName());
			cloginUser.setUin(userAccountInfo.getUin());
			cloginUser.setAutoLogin(userAccountInfo.getLoginType());
		}

		return cloginUser;
	}

	public void saveUnreliableTickets(byte[] a2, byte[] b2, byte[] b2gt) {
		if (a2 == null | b2 == null || b2gt == null)
			return;
		// Tickets are stored only when nothing is cached yet or B2 differs from the cached one.
		// Repeated calls with the same B2 from getUserSig therefore do not rewrite the
		// preferences.
		byte[] oldSig = unReliableLoginUserSig.getB2();
		if (oldSig != null && oldSig.length > 0) {
			if (!Arrays.equals(oldSig, b2)) {
				// 如果序列号变了，代表新登录了
				unReliableLoginUserSig.setA2(a2);
				unReliableLoginUserSig.setB2(b2);
				unReliableLoginUserSig.setB2Gt(b2gt);
				saveUnreliableTickets2SharedPreference();
			}
		} else {
			unReliableLoginUserSig.setA2(a2);
			unReliableLoginUserSig.setB2(b2);
			unReliableLoginUserSig.setB2Gt(b2gt);
			saveUnreliableTickets2SharedPreference();
		}
	}

	/**
	 * Each ticket is stored as the Base64 text of its bytes, one commit per key.
	 */
	public void saveUnreliableTickets2SharedPreference() {
		// Writing only a complete set keeps the three preference keys consistent with one another.
		if (unReliableLoginUserSig.getA2() == null || unReliableLoginUserSig.getB2() == null || unReliableLoginUserSig.getB2Gt() == null) {
			return;
		}
		SharedPreferences loginSharedPreferences = PreferenceManager.getGlobalPreference(Qzone.getContext(), "QZ_tickets");
		loginSharedPreferences.edit().putString("tickets_a2", Base64.encodeToString(unReliableLoginUserSig.getA2(), Base64.NO_WRAP)).commit();
		loginSharedPreferences.edit().putString("tickets_b2", Base64.encodeToString(unReliableLoginUserSig.getB2(), Base64.NO_WRAP)).commit();
		loginSharedPreferences.edit().putString("tickets_b2gt", Base64.encodeToString(unReliableLoginUserSig.getB2Gt(), Base64.NO_WRAP)).commit();
	}

	public LoginUserSig getUnreliableTickets() {
		// The preferences are read back only when the cached A2 or B2 is missing or empty.
		// Otherwise the in-memory copy is returned as is.
		if (unReliableLoginUserSig.getA2() == null || unReliableLoginUserSig.getA2().length <= 0 || unReliableLoginUserSig.getB2() == null || unReliableLoginUserSig.getB2().length <= 0) {
			SharedPreferences loginSharedPreferences = PreferenceManager.getGlobalPreference(Qzone.getContext(), "QZ_tickets");
			String a2 = loginSharedPreferences.getString("tickets_a2", "");
			String b2 = loginSharedPreferences.getString("tickets_b2", "");
			String b2gt = loginSharedPreferences.getString("tickets_b2gt", "");
			unReliableLoginUserSig.setA2(Base64.decode(a2, Base64.NO_WRAP));
			unReliableLoginUserSig.setB2(Base64.decode(b2, Base64.NO_WRAP));
			unReliableLoginUserSig.setB2Gt(Base64.decode(b2gt, Base64.NO_WRAP));
		}

		return unReliableLoginUserSig;
	}

	@Override
	public String getSkey(QzoneUser currentUser) {

		// Returns an empty string, never null, when the user, the A2 ticket or its skey is
		// missing. The skey bytes become a String using the platform default charset.
		if (currentUser != null) {
			String account = currentUser.getAccount();

			A2Ticket siginfo = WnsClientInn.getInstance().getWnsClient().getA2Ticket(account);
			if (siginfo != null) {
				if (siginfo.getSkey() == null) {
					LogUtil.e(TAG, "a2 is not null ,but getSkey is null");
					return "";
				}
				return new String(siginfo.getSkey());
			}
			LogUtil.e(TAG, "a2 is null,a2 null:" + (siginfo == null) + "," + currentUser);
		} else {
			LogUtil.e(TAG, "getUserSig but currentUser is NULL");
		}
		return "";
	}

	@Override
	public Ticket getTicketWithAccount(String account) {
		LogUtil.i(TAG, "getTicketWithAccount=" + account);
		// Returns null when the client has no A2 ticket for the account.
		A2Ticket siginfo = WnsClientInn.getInstance().getWnsClient().getA2Ticket(account);
		Ticket ticket = null;
		if (siginfo != null) {
			ticket = new Ticket(siginfo);
			LogUtil.i(TAG, "ticket=" + ticket.toString());
		} else {
			LogUtil.e(TAG, "a2 is null,a2 null:" + (siginfo == null) + "," + account);
		}

		return ticket;
	}

	@Override
	public String getSid(QzoneUser currentUser) {
		// Same handling as getSkey, but with the vkey.
		if (currentUser != null) {
			String account = currentUser.getAccount();
			A2Ticket siginfo = WnsClientInn.getInstance().getWnsClient().getA2Ticket(account);
			if (siginfo != null) {
				if (siginfo.getVkey() == null) {
					LogUtil.e(TAG, "a2 is not null ,but getVkey is null");
					return "";
				}
				return new String(siginfo.getVkey());
			}
			LogUtil.e(TAG, "a2 is null,a2 null:" + (siginfo == null) + "," + currentUser);
		} else {
			LogUtil.e(TAG, "getUserSig but currentUser is NULL");
		}
		return "";
	}

	@Override
	public LoginUserSig getUserSig(QzoneUser currentUser) {
		LoginUserSig result = null;
		if (currentUser != null) {
			String account = currentUser.getAccount();
			long uin = currentUser.getUin();
			A2Ticket siginfo = WnsClientInn.getInstance().getWnsClient().getA2Ticket(account);
			B2Ticket b2tinfo = WnsClientInn.getInstance().getWnsClient().getB2Ticket(uin);

			// Live tickets need both A2 (by account) and B2 (by uin). Having both refreshes the
			// mirrored copy before the signature is built. Otherwise the mirrored copy is
			// returned.
			if (siginfo != null && b2tinfo != null) {
				// try to save a secondary tickets.
				saveUnreliableTickets(siginfo.getA2(), b2tinfo.getB2(), b2tinfo.getB2Gt());
				String skey = siginfo.getSkey() == null ? "" : new String(siginfo.getSkey());
				String vkey = siginfo.getVkey() == null ? "" : new String(siginfo.getVkey());
				result = new LoginUserSig(siginfo.getA2(), b2tinfo.getB2(), b2tinfo.getB2Gt(), vkey, skey, siginfo.getStSig(), siginfo.getStKey());
			} else {

				LogUtil.d(TAG, "a2 or b2 is null,a2 null:" + (siginfo == null) + ",b2 null:" + (b2tinfo == null) + "," + currentUser);
				result = getUnreliableTickets();
				LogUtil.d(TAG, "unReliableSiga2 len:" + result.getA2().length + ",unReliableSigb2:" + result.getB2().length + "," + currentUser);
			}
		} else {
			LogUtil.e(TAG, "getUserSig but currentUser is NULL");
		}
		// A null user yields an empty LoginUserSig rather than null.
		return result != null ? result : new LoginUserSig();
	}

	@Override
	public boolean syncQQAccount(String account, boolean isQZLogin) {
		// Marks the flow as MOBILEQQ_LOGIN first, so the login callback applies its MOBILEQQ
		// branches to the result. It always returns true, since the outcome arrives later through
		// the callback.
		setCurrentLoginType(LoginRequest.LoginType.MOBILEQQ_LOGIN);
		setCurrentLoginStatus(LoginManager.LoginStatus.LOGGING);

		WnsClientInn.getInstance().getWnsClient().login(account, true, false, 0, getWnsLoginCallback(), 0, true);
		return true;
	}

	@Override
	public void setLoginType(int type) {
		// Applies to the last login user. Nothing happens if there is none.
		QzoneUser currentUser = getLastLoginUser();
		if (currentUser != null) {
			setLoginType(currentUser.getAccount(), type);
		} else {
			QZLog.d(TAG, "setLoginType but lastUser is Null!");
		}
	}

	public synchronized void setCurrentLoginType(LoginRequest.LoginType loginType) {
		this.mLoginType = loginType;
	}

	@Override
	public void setLoginType(String uin, int type) {
		// An account missing from AccountDB is silently ignored.
		AccountInfo userInfo = AccountDB.getAccountInfo(uin);
		if (userInfo != null) {
			userInfo.setLoginType(type);
			AccountDB.saveAccountInfo(uin, userInfo);
			QZLog.d(TAG, "setLoginType[ account:" + uin + ",loginType:" + type + "]");
		}
	}

	private Context mContext;

	public boolean isPushEnabled(String account) {
		// The context is fetched once and reused. The preference key is the prefix followed by the
		// account, and it defaults to enabled.
		if (mContext == null)
			mContext = Qzone.getContext();
		return PreferenceManager.getDefaultGlobalPreference(mContext).getBoolean("pushservice_ntfc_setting" + account, true);
	}

	public int getPushFlag(String account) {
		if (mContext == null)
			mContext = Qzone.getContext();
		// The flag is 0x01 when the per-account setting is true (the default) and 0 otherwise. For
		// example, a stored false gives 0.
		int result = 0;
		boolean flag = PreferenceManager.getDefaultGlobalPreference(mContext).getBoolean("app_push_service_setting" + account, true);
		if (flag) {
			result |= 0x01;
		}
		return result;
	}

	@Override
	public void setGusetMode(boolean isGuest) {
		QZLog.i(TAG, "setGusetMode:" + isGuest);
		this.mIsGuest = isGuest;
	}

	public static final String LOGINMANAGER_REFRESHSKEY_COMMAND_ID = "Loginmanager.refreshSkey";

	// 当前登录状态
	@Override
	public synchronized LoginManager.LoginStatus getCurrentLoginStatus() {
		return mLoginStatus;
	}

	// 设置当前登录状态
	private synchronized void setCurrentLoginStatus(LoginManager.LoginStatus loginStatus) {
		// Synchronized with getCurrentLoginStatus, so status reads and writes from callback
		// threads do not interleave.
		if (QZLog.isDebug())
			QZLog.i(TAG, "set Current loginstatus:" + loginStatus);
		this.mLoginStatus = loginStatus;
	}

	public boolean isLogoutting() {
		return this.logoutting;
	}

	@Override
	public void setLoginListener(LoginListener listener) {
		this.mLoginListener = listener;
	}

	// 刷新登录信息
	@Override
	public void refreshUserSigInfo(final QzoneUser currentUser, final RemoteCallback.AuthCallback callback) {
		// A null user only reports result_no_loginuser; no refresh is sent.
		if (null != currentUser) {

			WnsClientInn.getInstance().getWnsClient().authRefreshTickets(currentUser == null ? "" : currentUser.getAccount(), new RemoteCallback.AuthCallback() {

				@Override
				public void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result) {
					// Every refresh outcome is reported under LOGINMANAGER_REFRESHSKEY_COMMAND_ID
					// before the caller's callback runs. The refreshed tickets are saved only when
					// that callback is non-null.
					MMSystemReporter.report(LOGINMANAGER_REFRESHSKEY_COMMAND_ID, result.getResultCode(), "");
					if (callback != null) {
						callback.onAuthFinished(args, result);
						// 保存登录信息
						if (result.getResultCode() == 0 && getCurrentLoginType() != LoginRequest.LoginType.MOBILEQQ_LOGIN && getCurrentLoginType() != LoginRequest.LoginType.MOBILEQQ_LOGIN_NEW) {
							saveTickets(args.getNameAccount(), result.getTicket());
						}
					}
					// Code 1 raises network event 11 only while LoginManager reports LOGIN_SUCCESS
					// and no logout is in progress. This keeps the event from firing during
					// logout.
					if (result.getResultCode() == 1) {
						LoginManager.LoginStatus loginStatus = LoginManager.getInstance().getCurrentLoginStatus();
						if (!WnsLoginAgent.getInstance().isLogoutting() && loginStatus == LoginManager.LoginStatus.LOGIN_SUCCESS) {
							WnsNetworkAgent.getInstance().notify(11, result.getResultCode());
						}
					}

					if (result != null && result.getResultCode() == 0) {
						A2Ticket siginfo = result.getTicket();
						Ticket tinfo = new Ticket(siginfo);
						String pskey = tinfo.getPskey().getString("qzone.qq.com");
						sendBroadcastOnAuthFinished(pskey);
					}
				}
			});
		} else {
			MMSystemReporter.report(LOGINMANAGER_REFRESHSKEY_COMMAND_ID, result_no_loginuser, "");
		}
	}

	private void sendBroadcastOnAuthFinished(String pskey) {
		if (TextUtils.isEmpty(pskey)) {
			Ticket ticket = QzoneApi.getTicketWithAccount(QzoneApi.getAccount());
			if (ticket != null && ticket.getPskey() != null)
				pskey = ticket.getPskey().getString("qzone.qq.com");
		}

	}

	@Override
	public void setAuthCallback(RemoteCallback.AuthCallback authCallback) {
		this.mRemoteAuthRefreshCallback = authCallback;
	}

	@Override
	public void clearUserInfo(String vuin) {
		QZLog.d(TAG, "clearUserInfo:" + vuin);
		AccountDB.clearAccountInfo(vuin);
	}

	@Override
	public LongSparseArray<LoginUserSig> getUserSigList() {
		LongSparseArray<LoginUserSig> userSigList = null;
		// Returns null when the client returns no map. B2 and B2Gt are left null in each entry.
		// Entries are keyed by uin, so two accounts with the same uin keep only the later one.
		HashMap<AccountInfo, A2Ticket> a2TicketList = WnsClientInn.getInstance().getWnsClient().getA2TicketList();
		if (a2TicketList != null) {
			userSigList = new LongSparseArray<LoginUserSig>();
			Iterator<Map.Entry<AccountInfo, A2Ticket>> iterator = a2TicketList.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<AccountInfo, A2Ticket> entry = iterator.next();
				A2Ticket info = entry.getValue();
				AccountInfo info2 = entry.getKey();
				if (info2 != null && info != null) {
					String vkey = info.getVkey() == null ? "" : new String(info.getVkey());
					String skey = info.getSkey() == null ? "" : new String(info.getSkey());
					LoginUserSig loginUserSig = new LoginUserSig(info.getA2(), null, null, vkey, skey, info.getOpenid(), info.getOpenkey(), info.getStSig(), info.getStKey());
					userSigList.put(info2.getUin(), loginUserSig);
				}
			}
		}
		return userSigList;
	}

}
