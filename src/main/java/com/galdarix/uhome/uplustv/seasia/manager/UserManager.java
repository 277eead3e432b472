/*
 * Manages the TV app's user session against the Asia cloud API: password login, refresh-token
 * login, auto-login, logout, and fetching the user profile and notification switches. Every
 * successful login path stores the user id and tokens in PreferencesUtils and passes the tokens to
 * MultiScreenInjection. It then calls the same three follow-ups: switch status, user info and,
 * during auto-login, the device list. Logout removes those token keys again. The single instance
 * holds the current User and the isAutoLogin and isLogining flags that these flows read and
 * update.
 */
package com.galdarix.uhome.uplustv.seasia.manager;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.UpCloudException;
import com.galdarix.uhome.tvupcloud.UpCloudResponseCallback;
import com.galdarix.uhome.tvupcloud.asiaapi.AsiaApi;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.SwitchStatusBean;
import com.galdarix.uhome.tvupcloud.asiaapi.request.LoginByPasswordReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.request.LoginByRefreshReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.request.SetSwitchStatusReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.response.LoginRefreshResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.LoginResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.SwitchStatusResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.UserInfoResult;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplus.multiscreen.MultiScreenInjection;
import com.galdarix.uhome.uplustv.seasia.analytics.UAnalytics;
import com.galdarix.uhome.uplustv.seasia.data.ErrorType;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusDevCardListResult;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.data.UplusResultCallback;
import com.galdarix.uhome.uplustv.seasia.data.UplusSwitchsInfoResult;
import com.galdarix.uhome.uplustv.seasia.util.HttpUtils;
import com.galdarix.uhome.uplustv.seasia.util.RemindUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import java.util.Date;

public class UserManager {
	private static final String TAG = "UserManager";
	
	/**
	 * Lazily created singleton; only the Context passed on the first getInstance call is used,
	 * reduced to its application context.
	 */
	private static UserManager userManager;
	
	private Context mContext;
	private User currentUser;
	private DeviceManager deviceManager;
	/**
	 * Set by autoLogin and never reset inside this class; it decides whether refreshDeviceList
	 * runs and whether login failure code 30019 is recorded.
	 */
	private boolean isAutoLogin = false;
	/**
	 * True from the moment login sends its request until either of its callbacks runs.
	 */
	private boolean isLogining = false;
	
	/**
	 * Rebuilds a minimal User from the last stored userId and mobile, each defaulting to an empty
	 * string, so getCurrentUser is not null before any login.
	 */
	private UserManager(Context context) {
		this.mContext = context.getApplicationContext();
		this.currentUser = new User();
		this.currentUser.setId(PreferencesUtils.getInstance().getString("userId", ""));
		this.currentUser.setMobile(PreferencesUtils.getInstance().getString("mobile", ""));
		this.deviceManager = DeviceManager.getInstance();
	}
	
	public static UserManager getInstance(Context context) {
		if (userManager == null) {
			synchronized (UserManager.class) {
				if (userManager == null) {
					userManager = new UserManager(context);
				}
			}
		}
		return userManager;
	}
	
	public User getCurrentUser() {
		return this.currentUser;
	}
	
	/**
	 * Picks one route in priority order. With isAsync, it restores the stored session locally and
	 * reports success at once, then refreshes the tokens in the background if a refresh token
	 * exists. Otherwise it uses the refresh token, then username and password, and fails with an
	 * empty HDError when neither is present.
	 */
	public void autoLogin(boolean isAsync, String username, String password, String refreshToken, final ResultHandler<UplusResult> handler) {	
		isAutoLogin = true;
		if (isAsync) {
			Log.d(TAG, "autoLogin to initUser");
			initUser(username, handler);
			if (!TextUtils.isEmpty(refreshToken)) {
				// Passing false and null means this refresh skips the follow-up fetches, which
				// initUser already started, and reports to no one.
				loginByRefreshToken(refreshToken, false, null);
			}
		} else if (!TextUtils.isEmpty(refreshToken)) {
			Log.d(TAG, "autoLogin to loginByRefreshToken");
			loginByRefreshToken(refreshToken, true, handler);
		} else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
			Log.d(TAG, "autoLogin to ucLogin");
			// Uses the country code saved earlier under "country_code"; an empty string is passed
			// through as is.
			String countryCode = PreferencesUtils.getInstance().getString("country_code", "");
			login(countryCode, username, password, handler);
		} else {
			Log.d(TAG, "autoLogin onFailure");
			handler.onFailure(new HDError(), null);
		}
	}
	
	/**
	 * Exchanges a refresh token for a new token set and persists it. Unlike login, it does not
	 * replace currentUser or change is_login. isHandlerWorked controls whether the switch,
	 * user-info and device-list follow-ups run.
	 */
	public void loginByRefreshToken(final String refreshToken, final boolean isHandlerWorked, final ResultHandler<UplusResult> handler) {
		LoginByRefreshReqBean reqBody = new LoginByRefreshReqBean(refreshToken);
		AsiaApi api = AsiaApi.getInstance(mContext);
		api.loginByRefresh(reqBody, new UpCloudResponseCallback<LoginRefreshResult>() {			
			@Override
			public void onSuccess(LoginRefreshResult response, String msg) {
				Log.d(TAG, "loginByRefreshToken onSuccess response=" + response);
				long expiresIn;
				try {
					// Keeps a one-day margin before the server's lifetime in seconds: "604800"
					// becomes 518400, and a value under a day or one that fails to parse becomes
					// 0.
					expiresIn = Long.parseLong(response.getData().getExpiresIn()) - 24 * 60 * 60;
					if (expiresIn < 0) {
						expiresIn = 0;
					}
				} catch (Exception e) {
					expiresIn = 0;
					e.printStackTrace();
				}
				String userId = response.getData().getUhomeUserId();
				String accessToken = response.getData().getAccountToken();
				String refreshToken = response.getData().getRefreshToken();
				String token = response.getData().getUhomeAccessToken();

				PreferencesUtils.getInstance().putString("userId", userId);
				UAnalytics.bindUserId(mContext, userId);
				PreferencesUtils.getInstance().putString("uc_access_token", accessToken);
				PreferencesUtils.getInstance().putString("uc_refresh_token", refreshToken);
				PreferencesUtils.getInstance().putString("accessToken", token);
				PreferencesUtils.getInstance().putLong("login_time", new Date().getTime());
				// Stored in milliseconds, so the example above is saved as 518400000, next to
				// login_time, which is also in milliseconds.
				PreferencesUtils.getInstance().putLong("uc_expires_in", expiresIn * 1000);
				MultiScreenInjection.getInstance().setToken(token, userId);
				MultiScreenInjection.getInstance().setAccountToken(accessToken);

				if (isHandlerWorked) {
					try {
						getSwitchsInfo();
						getUserInfo();
						refreshDeviceList();
					} catch (SQLiteException es) {
						Log.e(TAG, "SQLiteException=" + es.getMessage());
						HDError error = new HDError();
						error.setErrorType(ErrorType.DATABASE_ERROR);
						handler.onFailure(error, null);
						return;
					}
				}
				// The handler may be null when this was started from the asynchronous autoLogin
				// branch, so success is only reported when one was given.
				if (handler != null) {
					handler.onSuccess(new UplusResult());
				}
			}
			
			@Override
			public void onFailure(Throwable e) {
				Log.e(TAG, "loginByRefreshToken onFailure=" + e);
				// Failure leaves all stored tokens and the login status as they were.
				HttpUtils.dealWithErrorResponse(mContext, false, handler, e);
			}
		});
	}
	
	/**
	 * Sends the password login request. On success it replaces currentUser and stores the tokens
	 * together with the mobile and password. On failure it marks the session logged out, and in
	 * both cases it clears isLogining first.
	 */
	public void login(String countryCode, final String username, final String password, final ResultHandler<UplusResult> handler) {
		isLogining = true;

		LoginByPasswordReqBean reqBody = new LoginByPasswordReqBean(countryCode, username, password);
		AsiaApi api = AsiaApi.getInstance(mContext);
		api.loginByPassword(reqBody, new UpCloudResponseCallback<LoginResult>() {
			
			@Override
			public void onSuccess(LoginResult response, String currMsg) {
				Log.d(TAG, "login onSuccess response=" + response);
				isLogining = false;
				long expiresIn;
				try {
					// Same one-day margin and fallback to 0 as in loginByRefreshToken, read from
					// the nested token info.
					expiresIn = Long.parseLong(response.getData().getTokenInfo().getExpiresIn()) - 24 * 60 * 60;
					if (expiresIn < 0) {
						expiresIn = 0;
					}
				} catch (Exception e) {
					expiresIn = 0;
					e.printStackTrace();
				}

				String userId = response.getData().getTokenInfo().getUhomeUserId();
				currentUser = new User();
				currentUser.setId(userId);
				currentUser.setMobile(username);
				String accessToken = response.getData().getTokenInfo().getAccountToken();
				String refreshToken = response.getData().getTokenInfo().getRefreshToken();
				String token = response.getData().getTokenInfo().getUhomeAccessToken();
				PreferencesUtils.getInstance().putString("userId", userId);
				UAnalytics.bindUserId(mContext, userId);
				PreferencesUtils.getInstance().putString("mobile", username);
				PreferencesUtils.getInstance().putString("password", password);
				PreferencesUtils.getInstance().putString("uc_access_token", accessToken);
				PreferencesUtils.getInstance().putString("uc_refresh_token", refreshToken);
				PreferencesUtils.getInstance().putString("accessToken", token);
				PreferencesUtils.getInstance().putLong("login_time", new Date().getTime());
				PreferencesUtils.getInstance().putLong("uc_expires_in", expiresIn * 1000);

				// This also resets is_password_updated to false, so a successful login clears a
				// flag set by an earlier failed auto-login.
				setLoginStatus(true);
				MultiScreenInjection.getInstance().setToken(token, userId);
				MultiScreenInjection.getInstance().setAccountToken(accessToken);
				// These calls only start requests. Only an SQLiteException raised while starting
				// them turns the login into a DATABASE_ERROR, even though the tokens were already
				// saved.
				try {
					getSwitchsInfo();
					getUserInfo();
					refreshDeviceList();
				} catch (SQLiteException es) {
					Log.e(TAG, "SQLiteException=" + es.getMessage());
					HDError error = new HDError();
					error.setErrorType(ErrorType.DATABASE_ERROR);
					handler.onFailure(error, null);
					return;
				}
				handler.onSuccess(new UplusResult());
				}
			
			
			@Override
			public void onFailure(Throwable e) {
				isLogining = false;
				setLoginStatus(false);
				HDError error = new HDError();
				if (e instanceof UpCloudException) {
					UpCloudException se = (UpCloudException) e;
					error.setErrorType(ErrorType.UHOME_PROTOCOL_ERROR);
					error.setCode(se.getCode());
					error.setInfo(se.getMessage());
					// Only during auto-login does code 30019 set is_password_updated. This comes
					// after setLoginStatus(false) has reset the flag, so the true value is what
					// remains stored.
					if (isAutoLogin && "30019".equals(error.getCode())) {
						PreferencesUtils.getInstance().putBoolean(
								"is_password_updated", true);
					}
				}
				Log.e(TAG, "login onFailure=" + e);
				HttpUtils.dealWithErrorResponse(mContext, false, handler, e);
			}
		});		
	}

	/**
	 * Logs out on the server. Local credentials are removed only on success or on error code
	 * 30007.
	 */
	public void logout(final ResultHandler<UplusResult> handler) {
		AsiaApi api = AsiaApi.getInstance(mContext);
		api.logout(new UpCloudResponseCallback<BaseResult>() {
			
			@Override
			public void onSuccess(BaseResult response, String msg) {
				Log.d(TAG, "logout onSuccess!");
				logoutSuccess(handler);
			}
			
			@Override
			public void onFailure(Throwable e) {
				Log.e(TAG, "logout onFailure! error="+e);
				boolean isLoginByOtherDevice = false;
				HDError error = new HDError();
				if (e instanceof UpCloudException) {
					UpCloudException se = (UpCloudException) e;
					error.setCode(se.getCode());
					// Code 30007 is handled like a successful logout: local session data is
					// cleared and the handler gets onSuccess.
					if ("30007".equals(se.getCode())) {
						logoutSuccess(handler);
						isLoginByOtherDevice = true;
						
					}
				}
				// Skipped after the 30007 case so the handler is not notified twice.
				if (!isLoginByOtherDevice) {
					HttpUtils.dealWithErrorResponse(mContext, false, handler, e);
				}
			}
		});
	}

	/**
	 * Removes the tokens, password, login time, expiry and each reminder key, but keeps userId and
	 * mobile, which the constructor and initUser read back later.
	 */
	private void logoutSuccess(ResultHandler<UplusResult> handler) {
		setLoginStatus(false);
		PreferencesUtils.getInstance().delete("accessToken");
		PreferencesUtils.getInstance().delete("uc_access_token");
		PreferencesUtils.getInstance().delete("uc_refresh_token");
		PreferencesUtils.getInstance().delete("password");
		PreferencesUtils.getInstance().delete("login_time");
		PreferencesUtils.getInstance().delete("uc_expires_in");
		MultiScreenInjection.getInstance().clearToken();

		for (int i = 0; i < UIUtil.REMIND_KEYS.length; i++) {
			PreferencesUtils.getInstance().delete(UIUtil.REMIND_KEYS[i]);
		}
		handler.onSuccess(new UplusResult());
	}

	/**
	 * Fetches the profile. It overwrites the stored mobile only when the server returns a
	 * non-empty phone, and attaches the whole response to currentUser.
	 */
	public void getUserInfo(final ResultHandler<UplusResult> handler) {
		AsiaApi api = AsiaApi.getInstance(mContext);
		api.getUserInfo(new UpCloudResponseCallback<UserInfoResult>() {
			
			@Override
			public void onSuccess(UserInfoResult response, String msg) {
				Log.d(TAG, "getUserInfo onSuccess response=" + response);
				// A null response still reports success, leaving currentUser unchanged.
				if (response != null) {
					String mobile = response.getData().getUserInfo().getPhone();
					if (!TextUtils.isEmpty(mobile)) {
						PreferencesUtils.getInstance().putString("mobile", mobile);	
					}
					currentUser.setUserInfo(response);
				}
				UplusResult result = new UplusResult();
				handler.onSuccess(result);
			}
			
			@Override
			public void onFailure(Throwable e) {
				Log.e(TAG, "getUserInfo failure exception = " + e);
				HttpUtils.dealWithErrorResponse(mContext, true, handler, e);
			}
		});
	}
	
	/**
	 * Fire-and-forget variant used after login; results only reach currentUser and preferences,
	 * and failures are only logged.
	 */
	private void getUserInfo() {
		getUserInfo(new ResultHandler<UplusResult>(this) {
			
			@Override
			public void onSuccess(UplusResult t) {
				Log.d(TAG, "getUserInfo succeed!");
			}
			
			@Override
			public void onFailure(HDError error, UplusResult result) {
				Log.e(TAG, "getUserInfo error=" + error);
			}
		});
	}
	
	/**
	 * Restores a logged-in state from stored values without a login request. It marks the session
	 * logged in, starts the follow-up fetches and reports success right away unless starting them
	 * throws SQLiteException.
	 */
	private void initUser(String username, ResultHandler<UplusResult> handler) {
		String userId = PreferencesUtils.getInstance().getString("userId", "");
		this.currentUser = new User();
		currentUser.setId(userId);
		currentUser.setMobile(username);
		
		setLoginStatus(true);
		try {
			getSwitchsInfo();
			getUserInfo();
			refreshDeviceList();
		} catch (SQLiteException e) {
			Log.e(TAG, "SQLiteException s="+e);
			HDError error = new HDError();
			error.setErrorType(ErrorType.DATABASE_ERROR);
			handler.onFailure(error, null);
			return;
		}
		handler.onSuccess(new UplusResult());
	}
	
	/**
	 * Fetches the notification switch list and wraps it in an UplusSwitchsInfoResult for the
	 * caller.
	 */
	public void getSwitchsInfo(final ResultHandler<UplusSwitchsInfoResult> handler) {
		AsiaApi api = AsiaApi.getInstance(mContext);
		api.getSwitchStatus(new UpCloudResponseCallback<SwitchStatusResult>() {
			
			@Override
			public void onSuccess(SwitchStatusResult response, String msg) {
				Log.d(TAG, "getSwitchsInfo :" + response);
				UplusSwitchsInfoResult result = new UplusSwitchsInfoResult();
				result.setSwitchs(response.getData().getSwitchs());
				handler.onSuccess(result);
			}
			
			@Override
			public void onFailure(Throwable e) {
				Log.e(TAG, "getSwitchsInfo exception=" + e);
				HttpUtils.dealWithErrorResponse(mContext, true, handler, e);
			}
		});
	}
	
	/**
	 * Resets every reminder flag to its default before applying server values, so a switch type
	 * missing from the response falls back to the default.
	 */
	private void getSwitchsInfo() {
		getSwitchsInfo(new ResultHandler<UplusSwitchsInfoResult>(this) {
			
			@Override
			public void onSuccess(UplusSwitchsInfoResult t) {
				Log.d(TAG, "getSwitchsInfo onSuccess");
				
				// Default reminder states, written both to RemindUtil.pushFlags and to the
				// preference key with the same index in UIUtil.REMIND_KEYS.
				RemindUtil.pushFlags = new boolean[]{false, true, true};
				for (int i = 0; i < UIUtil.REMIND_KEYS.length; i++) {
					PreferencesUtils.getInstance().putBoolean(UIUtil.REMIND_KEYS[i], RemindUtil.pushFlags[i]);
				}
				
				// Each server switch whose type equals a reminder key overrides that slot: status
				// 1 gives true and any other value gives false. If a type appears twice, the later
				// entry wins.
				for (SwitchStatusBean bean : t.getSwitchs()) {
					String type = bean.getSwitchType();					
					for (int i = 0; i < UIUtil.REMIND_KEYS.length; i++) {
						if (UIUtil.REMIND_KEYS[i].equals(type)) {
							boolean flag = bean.getStatus() == 1 ? true : false;
							RemindUtil.pushFlags[i] = flag;
							PreferencesUtils.getInstance().putBoolean(UIUtil.REMIND_KEYS[i], flag);
						}
					}
				}
			}
			
			@Override
			public void onFailure(HDError error, UplusSwitchsInfoResult t) {
				Log.e(TAG, "getSwitchsInfo onFailure! error="+error);
			}
		});
	}
	
	/**
	 * Sends one switch change to the server only; neither RemindUtil.pushFlags nor the stored
	 * reminder preferences are updated here.
	 */
	public void setSwitchInfo(int status, String type, final ResultHandler<UplusResult> handler) {
		SetSwitchStatusReqBean reqBody = new SetSwitchStatusReqBean(status, type);
		AsiaApi api = AsiaApi.getInstance(mContext);
		api.setSwitchStatus(reqBody, new UpCloudResponseCallback<BaseResult>() {
			
			@Override
			public void onSuccess(BaseResult response, String msg) {
				Log.d(TAG, "setSwitchInfo onSuccess!");
				UplusResult result = new UplusResult();
				handler.onSuccess(result);
			}
			
			@Override
			public void onFailure(Throwable e) {
				Log.e(TAG, "setSwitchInfo exception=" + e);
				HttpUtils.dealWithErrorResponse(mContext, true, handler, e);
			}
		});
	}
	
	/**
	 * Every call resets is_password_updated to false. is_first_login is only ever set to false, on
	 * a true status, and logging out does not bring it back.
	 */
	public void setLoginStatus(boolean status) {
		Log.d(TAG, "setLoginStatus = " + status);
		PreferencesUtils.getInstance().putBoolean("is_login", status);
		PreferencesUtils.getInstance().putBoolean("is_password_updated", false);
		if (status) {
			PreferencesUtils.getInstance().putBoolean("is_first_login", false);
		}
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.isAutoLogin = autoLogin;
	}
	
	public boolean isLogining() {
		return isLogining;
	}

	public void setLogining(boolean isLogining) {
		this.isLogining = isLogining;
	}

	/**
	 * Only during auto-login: it loads the cached device cards first, then starts a full
	 * device-list fetch with no callback once the cache result arrives.
	 */
	private void refreshDeviceList() {
		if (isAutoLogin) {
			deviceManager.getAllCacheDevCardList(new UplusResultCallback<UplusDevCardListResult>() {
				@Override
				public void onResult(UplusDevCardListResult result) {
					deviceManager.getAllDevCardList(null);
				}
			});
		}
	}
}
