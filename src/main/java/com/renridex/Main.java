/*
 * Application subclass whose onCreate runs once per process before any activity, setting up the
 * Google Analytics tracker, Parse with a background save of this device's installation, and the
 * Facebook SDK, then resetting the shared static fragment list, temporary camera file and promo
 * reference. These statics live as long as the process, and their getters return null if read
 * before onCreate has run.
 */
package com.renridex;

import Model.Sucursal;

import android.app.Application;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseInstallation;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Main extends Application{

    public static List<Fragment> LsFragments;

    public static List<Fragment> getLsFragments() {
        return LsFragments;
    }

    public static void setLsFragments(List<Fragment> lsFragments) {LsFragments = lsFragments;}

    //Para el tracker
    public static Tracker mTracker;
    public static GoogleAnalytics mGoogleAnalytics;

    public static Tracker getmTracker(){return mTracker;}
    public static GoogleAnalytics getmGoogleAnalytics() {
        return mGoogleAnalytics;
    }

    //Manejo de fotos
    public static File TempCameraFile;

    public static File getTempCameraFile() {
        return TempCameraFile;
    }

    public static void setTempCameraFile(File tempCameraFile) {
        TempCameraFile = tempCameraFile;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        mGoogleAnalytics = GoogleAnalytics.getInstance(this);
        // Hits are batched and sent every 1800 seconds, that is every 30 minutes.
        mGoogleAnalytics.setLocalDispatchPeriod(1800);

        mTracker = mGoogleAnalytics.newTracker(getString(R.string.ga_trackingId));

        mTracker.enableExceptionReporting(true);

        mTracker.enableAutoActivityTracking(true);

        //Iniciar para parse
        Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));

        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        // The installation is saved in the background, so onCreate goes on without waiting for it.
        parseInstallation.saveInBackground();

        FacebookSdk.sdkInitialize(getApplicationContext());

        setLsFragments(new ArrayList<Fragment>());

        // An empty-path File keeps getTempCameraFile from returning null before any photo is
        // taken.
        setTempCameraFile(new File(""));

        setsSucursalPromo(null);

    }

    /**
     * Logs the Base64 SHA digest of each signing certificate under the FoodApp tag; a missing
     * package or algorithm is caught and logs nothing.
     */
    public void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.renridex", PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("FoodApp", "Hash Key: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {}
        catch (NoSuchAlgorithmException e)
        {}
    }

    public static Sucursal sSucursalPromo;

    public static Sucursal getsSucursalPromo() {
        return sSucursalPromo;
    }

    public static void setsSucursalPromo(Sucursal sSucursalPromo_) {
        sSucursalPromo = sSucursalPromo_;
    }
}
