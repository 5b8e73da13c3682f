package com.quavalia.shelaah.database;

import android.app.Activity;
import android.app.Application;

import io.realm.Realm;

/**
 * Hands the screens one Realm for the app. Realm is initialised here on first use, so the
 * Realm.getDefaultInstance() calls made later from background tasks find it ready.
 */
public class RealmController {

    private static RealmController instance;
    private final Application mApplication;
    private final Realm mRealm;

    private RealmController(Application application) {
        mApplication = application;
        Realm.init(application);
        mRealm = Realm.getDefaultInstance();
    }

    public static RealmController with(Activity activity) {
        if (instance == null || instance.mApplication != activity.getApplication()) {
            instance = new RealmController(activity.getApplication());
        }
        return instance;
    }

    public Realm getRealm() {
        return mRealm;
    }
}
