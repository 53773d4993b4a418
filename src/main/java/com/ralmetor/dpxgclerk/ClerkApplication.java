package com.ralmetor.dpxgclerk;

import com.amap.api.location.AMapLocationClient;
import com.ralmetor.base.BaseApplication;
import com.ralmetor.base.account.AccountManager;

import de.greenrobot.event.EventBus;

/**
 * The application: holds the account manager, the app-wide event bus and the location client.
 */
public class ClerkApplication extends BaseApplication {

    private AccountManager accountManager;
    private final EventBus eventBus = new EventBus();
    private AMapLocationClient locationClient;

    public static ClerkApplication getInstance() {
        return (ClerkApplication) BaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        accountManager = new AccountManager(this);
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Made on first use, so only the screens that locate start the location service.
     */
    public AMapLocationClient getAMAPLocationClient() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
        }
        return locationClient;
    }
}
