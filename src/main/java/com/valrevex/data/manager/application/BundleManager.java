/*
 * Client wrapper over a Hessian proxy of ApplicationFacade: the constructor reads the app id from
 * resources and builds the proxy, and each getter calls the remote facade. Genres and ads stay
 * cached in fields once a usable result arrives, while transactions are fetched on every call;
 * remote errors are caught and yield null or the earlier cache.
 */
package com.valrevex.data.manager.application;

import android.content.Context;
import android.util.Log;

import com.valrevex.data.dto.application.Ads;
import com.valrevex.data.dto.application.Genre;
import com.valrevex.data.dto.application.Transaction;
import com.valrevex.data.facade.application.ApplicationFacade;
import com.valrevex.zippo2.R;

import java.util.List;

public class BundleManager extends AbstractManager {
    private static final String TAG = "ApplicationManager";
    
    public static final String[] MIXKIT_STATUS_ALL = {"release", "premium", "bundle"};    
    public static final String[] MIXKIT_STATUS_RELEASE = {"release"};   
    public static final String[] MIXKIT_STATUS_PREMIUM = {"premium"};

    private List<Genre> genres;
    private List<Ads> ads;
    private ApplicationFacade facade;


    private Long appId;

    private Long centerMainSelectionId;
    private Long bottomMainSelectionId;
    
    private Long freeMixkitSelecionId;
        
    /**
     * If proxy creation fails, facade stays null; each getter's catch block then absorbs the
     * resulting NullPointerException and returns null or the cached list.
     */
    public BundleManager(String remoteUrlStr, Context osctx) {
        super(remoteUrlStr, osctx);
        String appIdStr = ctx.getResources().getString(R.string.app_id);
        this.appId = Long.parseLong(appIdStr);
        
        try {
            this.facade = (ApplicationFacade) proxyFactory.create (
                    ApplicationFacade.class, remoteUrl, ApplicationFacade.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }         
    }
    
    public int getGenreCount() {
        // Returns 0 both before genres are loaded and when the loaded list is empty; it never
        // triggers a fetch.
        return (this.genres != null && this.genres.size()>0)?this.genres.size():0;
    }

    /**
     * The argument matters only until a non-null list is cached; later calls return that list even
     * for a different id.
     */
    public List<Genre> getAllGenreByApplicationId(Long applicationId) {
       if (this.genres == null) {
            try {
                this.genres = this.facade.findAllGenreByApplicationId(applicationId);
            } catch (Throwable e) {
                e.printStackTrace();
            }                
        }
        return this.genres;
    }
    
    public List<Transaction> getAllTransactionsByPhonenumber(String phoneNumber) {
        List<Transaction> list = null;
        try {
            list = this.facade.findTransactionsByPhonenumber(phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } 
        return list;
    }    
     
    public List<Ads> getAdsForApp(Long appIdIn) {
        // Refetches while the cache is null or empty; a null or empty remote result leaves the
        // cache as it was, so callers may get null.
        if (this.ads == null || this.ads.size() == 0) {
            try {
                List<Ads> remoteList = facade.findLiveAdsByApplicationId(appIdIn);
                if (remoteList != null && remoteList.size() > 0) {
                    this.ads = remoteList;
                }
            } catch (Exception e) {
                Log.e(TAG, "error getting remote ads for appId: " + appIdIn, e);
            }
        }
        return this.ads;
    }    

}
