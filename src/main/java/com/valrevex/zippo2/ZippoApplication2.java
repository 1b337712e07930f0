/*
 * Holds process-wide state for a lighter browsing and purchasing app: the built-in catalogue of
 * drawable-based lighters, the user's current selection and engraving choices, and per-genre
 * lighter lists loaded from plist files. On startup, onCreate sets up the network monitor and
 * fills the static built-in catalogue once. Genre lists are parsed from plist files, either a
 * given file or "Genre_<id>.plist" in the cache directory, into Lighter objects stored in
 * lighterList. Purchasing copies a lighter's three image files from cache to local storage and
 * records its image name, which isLighterPurchased then matches. Screens share this state through
 * getters and setters on the single Application instance.
 */
package com.valrevex.zippo2;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.valrevex.data.dto.application.Genre;
import com.valrevex.data.dto.application.Lighter;
import com.valrevex.data.dto.application.Transaction;
import com.valrevex.util.Downloader;
import com.valrevex.util.NetworkStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * Android creates one instance per process, so every field here acts as app-wide shared state that
 * lasts as long as the process does.
 */
public class ZippoApplication2 extends Application {
	
	public static final String serviceHost = "service.example";
	public static final String fileHost = "http://files.example/app/";
	
	/**
	 * Only stored and returned here; this class never reads it itself.
	 */
	private String reviewCriteriaLocation;
	
	/**
	 * Selection state for the lighter being viewed or edited; callers set it and read it back, and
	 * nothing here checks it against any list size.
	 */
	private int currentLighterIndex;
	private boolean changeLighter;
	private String engraveText;
	private int fontIndex;
	
	private long currentGenreId;
	
	/**
	 * One downloader shared by all callers; purchaseLighter uses it to move purchased image files
	 * out of the cache.
	 */
	private Downloader fileDownloader = new Downloader();
	
	/**
	 * Replaced wholesale by getLighterListByGenreId and getLighterListFromFile, and left null when
	 * the plist fails to load.
	 */
	private List<Lighter> lighterList;
	/**
	 * Raw lists; the code treats remoteTransactionList's elements as Transaction, and this class
	 * never reads recommendationList's elements.
	 */
	private List recommendationList;
	private List remoteTransactionList;
	
	/**
	 * Keys looked up in each lighter dictionary of a genre plist, plus the top-level key that
	 * holds the array of those dictionaries.
	 */
	public static final String FILENAME_KEY = "file name";
	public static final String MEDIAID_KEY 	= "media";
	public static final String PROFILEID_KEY = "id";
	public static final String TITLE_KEY 	= "name";
	public static final String RECOMMEND_KEY = "Rec";
	public static final String PRICE_KEY 	= "price";
	
	public static final String LIGHTERS_KEY = "lighters";
	
	
	/**
	 * Seventy entries that mix resource-style identifiers with plain display names; public, static
	 * and not final, so any code can reassign or change it.
	 */
	public static String[] lighterNames = {
		"c_rockontherange_l", "c_rocklahoma_l", "c_rockamring_l", "c_pinkpop_l",
		"c_main_square_l", "c_slipknot_l", "c_download2016_l",
		"c_28491_l", "c_352_l", "c_769_l", "c_28290_l", "c_28442_l",
		"c_28457_l", "c_28458_l", "c_28462_l", "c_28530_l", "c_28645_l",
		"c_28797_l", "c_28798_l", "c_28802_l",
		"Granite", "Brushed Chrome", "Chrome", "Classic Blue",
		"Classic Red", "Classic Pink", "Rainbow", "Silver",
		"Yin Yang", "Butterfly", "Cross", "Venetian",
		"Shamrock", "Ace of Spaces", "Eight Ball", "Brushed Gold",
		"Gold", "Biohazard", "c_200_t", "c_211_t",
		"c_214zl_t", "c_218_t", "c_218zb_t", "c_221_t",
		"c_231_t", "c_231zl_t", "c_233_t", "c_236_t",
		"c_359_t","c_20842_t","c_21067_t","c_24699_t",
		"c_24721_t","c_24751_t","c_24797_t","c_24800_t",
		"c_24879_t","c_24892_t","c_28042_t","c_28180_t",
		"c_28280_t","c_28303_t","c_28323_t","c_28341_t",
		"c_28448_t","c_28449_t","c_28526_t","c_28653_t",
		"c_28794_t","c_28663_t"
		};
	
	/**
	 * Image names of purchased lighters, matched case-insensitively; created lazily by
	 * purchaseLighter and otherwise replaced only through setPurchasedLighters.
	 */
	private List<String> purchasedLighters;
	
	private int storeSelection;
	/**
	 * Keyed by "Genre_Version_<genreId>" strings rather than by the numeric id; see
	 * setGenreVersion.
	 */
	private Map<String, Float> genreVersionMap = new HashMap<String, Float>();
	
	/**
	 * Static, so the list belongs to the class rather than to the Application instance, and every
	 * addLighters call appends to the same list.
	 */
	static ArrayList<LighterData> lighters 
	 = new ArrayList<LighterData>();

	/**
	 * Returns the live list, not a copy, so callers see and can change the shared catalogue.
	 */
	public static ArrayList<LighterData> getLighters()
	{
	   return lighters;	
	}
		
/**
 * Appends 74 built-in entries in a fixed order, and list positions follow that order. It never
 * clears the list first, so a second call would add all 74 again after the first set. onCreate
 * calls it once.
 */
public void addLighters()
{
	 // Each entry pairs a base, lid and thumbnail drawable, uses the same hinge coordinates {8,
	 // 119}, and sets the engraveable flag as its last argument.
	 LighterData bottle11Data =
	 		new LighterData(R.drawable.c_29230_b, R.drawable.c_29230_l,R.drawable.c_29230_t,new int[]{8, 119},false);
		lighters.add(bottle11Data);
		
	 LighterData bottle11Data1 =
	 		new LighterData(R.drawable.c_29231_b, R.drawable.c_29231_l,R.drawable.c_29231_t,new int[]{8, 119},false);
		lighters.add(bottle11Data1);
		
	 LighterData bottle11Data2 =
	 		new LighterData(R.drawable.c_29232_b, R.drawable.c_29232_l,R.drawable.c_29232_t,new int[]{8, 119},false);
		lighters.add(bottle11Data2);
		
	 LighterData bottle11Data3 =
	 		new LighterData(R.drawable.c_29234_b, R.drawable.c_29234_l,R.drawable.c_29234_t,new int[]{8, 119},false);
		lighters.add(bottle11Data3);
		
	 LighterData bottle11Data4 =
	 		new LighterData(R.drawable.c_29235_b, R.drawable.c_29235_l,R.drawable.c_29235_t,new int[]{8, 119},false);
		lighters.add(bottle11Data4);
		
	 LighterData bottle11Data5 =
	 		new LighterData(R.drawable.c_29236_b, R.drawable.c_29236_l,R.drawable.c_29236_t,new int[]{8, 119},false);
		lighters.add(bottle11Data5);
		
	 LighterData bottle11Data6 =
	 		new LighterData(R.drawable.c_29241_b, R.drawable.c_29241_l,R.drawable.c_29241_t,new int[]{8, 119},false);
		lighters.add(bottle11Data6);
		
	 LighterData bottle11Data7 =
	 		new LighterData(R.drawable.c_29242_b, R.drawable.c_29242_l,R.drawable.c_29242_t,new int[]{8, 119},false);
		lighters.add(bottle11Data7);
		
	 LighterData bottle11Data8 =
	 		new LighterData(R.drawable.c_29246_b, R.drawable.c_29246_l,R.drawable.c_29246_t,new int[]{8, 119},false);
		lighters.add(bottle11Data8);
		
	 LighterData bottle11Data9 =
	 		new LighterData(R.drawable.c_29251_b, R.drawable.c_29251_l,R.drawable.c_29251_t,new int[]{8, 119},false);
		lighters.add(bottle11Data9);
		
	 LighterData bottle11Data10 =
	 		new LighterData(R.drawable.c_29256_b, R.drawable.c_29256_l,R.drawable.c_29256_t,new int[]{8, 119},false);
		lighters.add(bottle11Data10);
		
	 LighterData bottle11Data11 =
	 		new LighterData(R.drawable.c_29258_b, R.drawable.c_29258_l,R.drawable.c_29258_t,new int[]{8, 119},false);
		lighters.add(bottle11Data11);
		
	 LighterData bottle11Data12 =
	 		new LighterData(R.drawable.c_29259_b, R.drawable.c_29259_l,R.drawable.c_29259_t,new int[]{8, 119},false);
		lighters.add(bottle11Data12);
		
	 // The c_ci entries follow the thirteen c_292xx entries, so they sit at positions 13 and 14.
	 LighterData collegiateData1 =
	 		new LighterData(R.drawable.c_ci403093_b, R.drawable.c_ci403093_l,R.drawable.c_ci403093_t,new int[]{8, 119},false);
		lighters.add(collegiateData1);
		
	 LighterData collegiateData2 =
	 		new LighterData(R.drawable.c_ci403979_b, R.drawable.c_ci403979_l,R.drawable.c_ci403979_t,new int[]{8, 119},false);
		lighters.add(collegiateData2);	
	
	 LighterData rockslaData =
	 		new LighterData(R.drawable.c_slipknot_b, R.drawable.c_slipknot_l,R.drawable.c_slipknot_t,new int[]{8, 119},false);
		lighters.add(rockslaData);
		
	 LighterData harleyData =
	 		new LighterData(R.drawable.c_28491_b, R.drawable.c_28491_l,R.drawable.c_28491_t,new int[]{8, 119},false);
		lighters.add(harleyData);
		
	 LighterData harleyData1 =
	 		new LighterData(R.drawable.c_352_b, R.drawable.c_352_l,R.drawable.c_352_t,new int[]{8, 119},false);
		lighters.add(harleyData1);
		
	 LighterData harleyData2 =
	 		new LighterData(R.drawable.c_769_b, R.drawable.c_769_l,R.drawable.c_769_t,new int[]{8, 119},false);
		lighters.add(harleyData2);
		
	 LighterData jackData =
	 		new LighterData(R.drawable.c_28290_b, R.drawable.c_28290_l,R.drawable.c_28290_t,new int[]{8, 119},false);
		lighters.add(jackData);
		
	 LighterData jackData1 =
	 		new LighterData(R.drawable.c_28442_b, R.drawable.c_28442_l,R.drawable.c_28442_t,new int[]{8, 119},false);
		lighters.add(jackData1);
		
	 LighterData jackData2 =
	 		new LighterData(R.drawable.c_28457_b, R.drawable.c_28457_l,R.drawable.c_28457_t,new int[]{8, 119},false);
		lighters.add(jackData2);		
		
	 LighterData jackData3 =
	 		new LighterData(R.drawable.c_28458_b, R.drawable.c_28458_l,R.drawable.c_28458_t,new int[]{8, 119},false);
		lighters.add(jackData3);	
		
	 LighterData jackData4 =
	 		new LighterData(R.drawable.c_28462_b, R.drawable.c_28462_l,R.drawable.c_28462_t,new int[]{8, 119},false);
		lighters.add(jackData4);	
		
	 LighterData jackData5 =
	 		new LighterData(R.drawable.c_28530_b, R.drawable.c_28530_l,R.drawable.c_28530_t,new int[]{8, 119},false);
		lighters.add(jackData5);	
		
	 LighterData jackData6 =
	 		new LighterData(R.drawable.c_28645_b, R.drawable.c_28645_l,R.drawable.c_28645_t,new int[]{8, 119},false);
		lighters.add(jackData6);	
		
	 LighterData jackData7 =
	 		new LighterData(R.drawable.c_28797_b, R.drawable.c_28797_l,R.drawable.c_28797_t,new int[]{8, 119},false);
		lighters.add(jackData7);
		
	 LighterData jackData8 =
	 		new LighterData(R.drawable.c_28798_b, R.drawable.c_28798_l,R.drawable.c_28798_t,new int[]{8, 119},false);
		lighters.add(jackData8);
		
	 LighterData jackData9 =
	 		new LighterData(R.drawable.c_28802_b, R.drawable.c_28802_l,R.drawable.c_28802_t,new int[]{8, 119},false);
		lighters.add(jackData9);	
					
	         //base_brushed_chrome
	         LighterData brushedChromeData =
	         		new LighterData(R.drawable.base_brushed_chrome, R.drawable.lid_brushed_chrome,R.drawable.p_001_brushedchrome,new int[]{8, 119},true);
	        		// Entries from here on use named base_ and lid_ drawables with p_ thumbnails.
	        		// The solid finishes such as chrome, colours, silver and gold are engraveable,
	        		// and the patterned designs are not.
	        		lighters.add(brushedChromeData);
	
	         //base_chrome
	         LighterData ChromeData =
	         		new LighterData(R.drawable.base_chrome, R.drawable.lid_chrome,R.drawable.p_002_chrome,new int[]{8, 119},true);
	        		lighters.add(ChromeData);
    		
	        //base_classicblue
	         LighterData ClassicBlueData =
	         		new LighterData(R.drawable.base_blue, R.drawable.lid_blue,R.drawable.p_006_blue,new int[]{8, 119},true);
	        		lighters.add(ClassicBlueData);
    
	        //base_classicred
	         LighterData ClassicRedData =
	         		new LighterData(R.drawable.base_red, R.drawable.lid_red,R.drawable.p_008_red,new int[]{8, 119},true);
	        		lighters.add(ClassicRedData);
	
	        //base_classicpink
	         LighterData ClassicPinkData =
	         		new LighterData(R.drawable.base_pink, R.drawable.lid_pink,R.drawable.p_007_pink,new int[]{8, 119},true);
	        		lighters.add(ClassicPinkData);

	        //base_rainbow
	         LighterData RainbowData =
	         		new LighterData(R.drawable.base_rainbow, R.drawable.lid_rainbow,R.drawable.p_005_rainbow,new int[]{8, 119},true);
	        		lighters.add(RainbowData);
	
	        //base_silver
	         LighterData SilverData =
			 		new LighterData(R.drawable.base_silver, R.drawable.lid_silver,R.drawable.p_027_silver1941,new int[]{8, 119},true);
	        		lighters.add(SilverData);
		
	        //base_yinyang
	         LighterData YinYangData =
			 		new LighterData(R.drawable.base_yingyang, R.drawable.lid_yingyang,R.drawable.p_024_yinyang,new int[]{8, 119},false);
	        		lighters.add(YinYangData);
		
	        //base_butterfly
	         LighterData ButterflyData =
			 		new LighterData(R.drawable.base_butterfly, R.drawable.lid_butterfly,R.drawable.p_021_butterfly,new int[]{8, 119},false);
	        		lighters.add(ButterflyData);

	        //base_cross
	         LighterData CrossData =
			 		new LighterData(R.drawable.base_cross, R.drawable.lid_cross,R.drawable.p_020_cross,new int[]{8, 119},false);
	        		lighters.add(CrossData);

	        //base_venetian
	         LighterData VenetianData =
			 		new LighterData(R.drawable.base_venetian, R.drawable.lid_venetian,R.drawable.p_018_venetian,new int[]{8, 119},false);
	        		lighters.add(VenetianData);
	
	        //base_shamrock
	         LighterData ShamrockData =
			 		new LighterData(R.drawable.base_shamrock, R.drawable.lid_shamrock,R.drawable.p_016_shamrock,new int[]{8, 119},false);
	        		lighters.add(ShamrockData);

	        //base_ace
	         LighterData AceOfSpacesData =
			 		new LighterData(R.drawable.base_ace, R.drawable.lid_ace,R.drawable.p_015_ace,new int[]{8, 119},false);
	        		lighters.add(AceOfSpacesData);
        		
	         //base_eightball
	         LighterData EightBallData =
			 		new LighterData(R.drawable.base_eightball, R.drawable.lid_eightball,R.drawable.p_012_eightball,new int[]{8, 119},false);
	        		lighters.add(EightBallData);
	
	         //base_goldbrushed
	         LighterData GoldBrushedData =
			 		new LighterData(R.drawable.base_gold_dark, R.drawable.lid_gold_dark,R.drawable.p_003_brushedgold,new int[]{8, 119},true);
	        		lighters.add(GoldBrushedData);
    
	        //base_gold
	        LighterData GoldData =
			 		new LighterData(R.drawable.base_gold_light, R.drawable.lid_gold_light,R.drawable.p_004_gold,new int[]{8, 119},true);
	        		lighters.add(GoldData);
     
	         //base_biohazard
	        LighterData BiohazardData =
			 		new LighterData(R.drawable.base_biohazard, R.drawable.lid_biohazard,R.drawable.p_013_biohazard,new int[]{8, 119},false);
	        		lighters.add(BiohazardData);

	         // The c_200 through c_236 entries are engraveable, and every entry after them passes
	         // false.
	         LighterData lighter200Data =
	        		 		new LighterData(R.drawable.c_200_b, R.drawable.c_200_l,R.drawable.c_200_t,new int[]{8, 119},true);
	        		        lighters.add(lighter200Data);

	       //211data
	         LighterData discLighter211 =
                 new LighterData(R.drawable.c_211_b, R.drawable.c_211_l, R.drawable.c_211_t, new int[]{8, 119},true);
	                lighters.add(discLighter211);

	         LighterData lighter218zb =
                 new LighterData(R.drawable.c_218zb_b, R.drawable.c_218zb_l, R.drawable.c_218zb_t, new int[]{8, 119},true);
	                lighters.add(lighter218zb);
        
	        LighterData lighter231zl =
                new LighterData(R.drawable.c_231zl_b, R.drawable.c_231zl_l, R.drawable.c_231zl_t, new int[]{8, 119},true);
	               lighters.add(lighter231zl);
        
	         LighterData lighter233 =
                  new LighterData(R.drawable.c_233_b, R.drawable.c_233_l, R.drawable.c_233_t, new int[]{8, 119},true);
	                lighters.add(lighter233);
	
	         LighterData lighter236 =
                 new LighterData(R.drawable.c_236_b, R.drawable.c_236_l, R.drawable.c_236_t, new int[]{8, 119},true);
	                lighters.add(lighter236);

	         LighterData lighter214zl =
                 new LighterData(R.drawable.c_359_b,R.drawable.c_359_l,R.drawable.c_359_t,new int[]{8, 119},false);
	                lighters.add(lighter214zl);
        
	        LighterData beerLighterData =
                new LighterData(R.drawable.c_20842_b, R.drawable.c_20842_l,R.drawable.c_20842_t, new int[]{8, 119},false);
	               lighters.add(beerLighterData);
	
	        LighterData pt40LighterData =
               new LighterData(R.drawable.c_21067_b, R.drawable.c_21067_l,R.drawable.c_21067_t, new int[]{8, 119},false);
	                lighters.add(pt40LighterData);
        
	        LighterData discLighterData =
                new LighterData(R.drawable.c_24699_b, R.drawable.c_24699_l,R.drawable.c_24699_t, new int[]{8, 119},false);
	                lighters.add(discLighterData);
	        
	        LighterData comptLighterData =
               new LighterData(R.drawable.c_24721_b, R.drawable.c_24721_l,R.drawable.c_24721_t, new int[]{8, 119},false);
	                lighters.add(comptLighterData);
        
	        LighterData tangerineLighterData =
                new LighterData(R.drawable.c_24751_b, R.drawable.c_24751_l,R.drawable.c_24751_t, new int[]{8, 119},false);
	                lighters.add(tangerineLighterData);
        
	        LighterData capulaLighterData =
               new LighterData(R.drawable.c_24797_b, R.drawable.c_24797_l,R.drawable.c_24797_t, new int[]{8, 119},false);
	                lighters.add(capulaLighterData);

	        LighterData loungeLighterData =
              new LighterData(R.drawable.c_24800_b, R.drawable.c_24800_l,R.drawable.c_24800_t, new int[]{8, 119},false);
	               lighters.add(loungeLighterData);
	
	        LighterData commercialLighterData =
              new LighterData(R.drawable.c_24879_b, R.drawable.c_24879_l,R.drawable.c_24879_t, new int[]{8, 119},false);
	              lighters.add(commercialLighterData);
	
	        LighterData rectangalLighterData =
            new LighterData(R.drawable.c_24892_b, R.drawable.c_24892_l,R.drawable.c_24892_t, new int[]{8, 119},false);
	                lighters.add(rectangalLighterData);
        
	        LighterData tNTLighterData =
            new LighterData(R.drawable.c_28042_b, R.drawable.c_28042_l,R.drawable.c_28042_t, new int[]{8, 119},false);
	                lighters.add(tNTLighterData);

	        LighterData samsungLighterData =
            new LighterData(R.drawable.c_28180_b, R.drawable.c_28180_l,R.drawable.c_28180_t, new int[]{8, 119},false);
	                lighters.add(samsungLighterData);

	        LighterData eilunslamLighterData =
           new LighterData(R.drawable.c_28280_b, R.drawable.c_28280_l,R.drawable.c_28280_t, new int[]{8, 119},false);
	               lighters.add(eilunslamLighterData);
	   
	        LighterData t10aLighterData =
            new LighterData(R.drawable.c_28303_b, R.drawable.c_28303_l,R.drawable.c_28303_t, new int[]{8, 119},false);
	                lighters.add(t10aLighterData);

	        LighterData t10rLighterData =
            new LighterData(R.drawable.c_28323_b, R.drawable.c_28323_l,R.drawable.c_28323_t, new int[]{8, 119},false);
	               lighters.add(t10rLighterData);
	        
	        LighterData t11LighterData =
          new LighterData(R.drawable.c_28341_b, R.drawable.c_28341_l,R.drawable.c_28341_t, new int[]{8, 119},false);
	               lighters.add(t11LighterData);
	        
	        LighterData t12rLighterData =
           new LighterData(R.drawable.c_28448_b, R.drawable.c_28448_l,R.drawable.c_28448_t, new int[]{8, 119},false);
	               lighters.add(t12rLighterData);
	   
	        LighterData t12aLighterData =
           new LighterData(R.drawable.c_28449_b, R.drawable.c_28449_l,R.drawable.c_28449_t, new int[]{8, 119},false);
	                lighters.add(t12aLighterData);

	        LighterData t14LighterData =
            new LighterData(R.drawable.c_28526_b, R.drawable.c_28526_l,R.drawable.c_28526_t, new int[]{8, 119},false);
	               lighters.add(t14LighterData);
	        
	        LighterData t10LighterData =
           new LighterData(R.drawable.c_28653_b, R.drawable.c_28653_l,R.drawable.c_28653_t, new int[]{8, 119},false);
	               lighters.add(t10LighterData);
	        
	        LighterData pioneerLighterData =
          new LighterData(R.drawable.c_28794_b, R.drawable.c_28794_l,R.drawable.c_28794_t, new int[]{8, 119},false);
	               lighters.add(pioneerLighterData);
	        
	        LighterData razorsharpLighterData =
          new LighterData(R.drawable.c_28663_b, R.drawable.c_28663_l,R.drawable.c_28663_t, new int[]{8, 119},false);
	               lighters.add(razorsharpLighterData);
	
	       
	    }
	
    /**
     * An inner, non-static class, so each instance is tied to an enclosing ZippoApplication2;
     * addLighters supplies this. Its fields are package-private and set once by the constructor.
     */
    public class LighterData
    {
         int baseId;
         int lidId;
         int thumbnailId;
         /**
          * The array is stored by reference, so whoever holds it can change the stored
          * coordinates.
          */
         int[] hingeCoords;
         boolean engraveable;
         /**
          * Stores the three drawable resource ids, the hinge coordinates and the engraveable flag
          * exactly as given, without checking them.
          */
         public LighterData(int baseId, int lidId, int thumbnailId, int[] hingeCoords,boolean engraveable)
         {
               this.baseId = baseId;
               this.lidId = lidId;
               this.thumbnailId = thumbnailId;
               this.hingeCoords = hingeCoords;
               this.engraveable = engraveable;
         }
    }
    
    public String getReviewCriteriaLocation() {
		return reviewCriteriaLocation;
	}

	public void setReviewCriteriaLocation(String reviewCriteriaLocation) {
		this.reviewCriteriaLocation = reviewCriteriaLocation;
	}
	
	/**
	 * No bounds check; the index is stored as given.
	 */
	public void setCurrentLighterIndex(int i){
		currentLighterIndex=i;
	}

	public int getCurrentLighterIndex() {
		return currentLighterIndex;
	}
	
	/**
	 * A plain flag that other code sets and reads; nothing in this class acts on it.
	 */
	public void setChangeLighter(boolean b){
		changeLighter=b;
	}
	
	public boolean isChangeLighter(){
		return changeLighter;
	}

	public void setEngraveText(String engraveText) {
		this.engraveText = engraveText;
	}

	public String getEngraveText() {
		return engraveText;
	}

	public void setFontIndex(int fontIndex) {
		this.fontIndex = fontIndex;
	}

	public int getFontIndex() {
		return fontIndex;
	}
	
	public Downloader getDownloader() {
		return fileDownloader;
	}
	
	/**
	 * Takes a raw List, so elements that are not Lighter objects can be stored despite the field's
	 * generic type.
	 */
	public void setLighterList(List lighterList) {
		this.lighterList = lighterList;
	}
	public List getLighterList() {
		return lighterList;
	}
	
	/**
	 * Linear search that stops at the first case-insensitive match, so "Foo" matches a stored
	 * "foo". It returns false when the list is null or empty. Otherwise imageName must be
	 * non-null, because equalsIgnoreCase is called on it.
	 */
	public boolean isLighterPurchased(String imageName) {
	
		boolean result = false;
		
		if(purchasedLighters!=null&&purchasedLighters.size()>0){
			for(int i=0; i<purchasedLighters.size(); i++){
				String img = purchasedLighters.get(i);
				if(imageName.equalsIgnoreCase(img)){
					result=true;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Parses a plist into Lighter objects. Load errors are printed and produce a null result, not
	 * an exception. When the dictionary loads, the "lighters" entry must be present and be a list
	 * of dictionaries, and every dictionary must hold a numeric "price" string, or a runtime
	 * exception ends the parse.
	 */
	protected List<Lighter> getLightersFromFile(File plistFile) {
		List<Lighter> lighters = null;
		Map<String, Object> plistDict = null;
		
		try {
			// Plist.load returns the root dictionary, and a parse or I/O failure leaves plistDict
			// null.
			plistDict = Plist.load(plistFile);
		} catch (XmlParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Distinguishes a failed load, which gives null, from a file with an empty "lighters"
		// array, which gives an empty list.
		if(plistDict!=null){
			//get lighter list
			List lighterList = (List)plistDict.get(LIGHTERS_KEY);
			lighters = new ArrayList<Lighter>();
			// Keeps the plist order, so index i in the result is the i-th dictionary in the file.
			for(int i=0; i<lighterList.size(); i++){
				Map lighterDict = (Map)lighterList.get(i);
				Lighter lighter = new Lighter();
				String imageName = (String)lighterDict.get(FILENAME_KEY);
				lighter.setImageName(imageName);
				String mediaId = (String)lighterDict.get(MEDIAID_KEY);
				// The media id is stored as a string and parsed here, so "42" becomes 42; a
				// non-numeric string throws NumberFormatException, which this code does not catch.
				if(mediaId != null){
					int media = Integer.valueOf(mediaId);
					lighter.setMediaId(media);
				}
				try{
					// Unlike media, the id is read as an Integer object, so the plist must hold an
					// integer for it; a missing id leaves the profile id unset.
					Integer profileId = (Integer)lighterDict.get(PROFILEID_KEY);
					if(profileId != null){
						lighter.setProfileId(profileId);
					}	
				}
				catch(NumberFormatException e){
					e.printStackTrace();
				}
				String title = (String)lighterDict.get(TITLE_KEY);
				lighter.setTitle(title);
				// The recommendation group is also an integer entry and stays unset when absent.
				Integer recId = (Integer)lighterDict.get(RECOMMEND_KEY);
				if(recId!=null){
					lighter.setRecGroupNum(recId);
				}
				// The price is required and parsed from a string, so "0.99" becomes 0.99f; a
				// missing price gives a null argument and throws.
				float price = Float.valueOf((String)lighterDict.get(PRICE_KEY));
				lighter.setPrice(price);
				lighters.add(lighter);
			}
			
		}
		// Returns null only when the plist could not be loaded.
		return lighters;
	}
	
	/**
	 * Builds the cache file name from the genre id, so id 7 gives "Genre_7.plist" in
	 * getCacheDir(). Despite its name, this method returns nothing and replaces lighterList,
	 * setting it to null if the file cannot be loaded.
	 */
	public void getLighterListByGenreId(Genre g) {
		
		long genreId = g.getGenreId();
		String fileName = "Genre_" + g.getGenreId() + ".plist";
		File plistFile = new File(this.getCacheDir(), fileName);
		
		lighterList = getLightersFromFile(plistFile);
			
	}
	
	/**
	 * Same as getLighterListByGenreId, but for a file the caller names; lighterList is replaced
	 * either way.
	 */
	public void getLighterListFromFile(File genreFile){
		
		lighterList = getLightersFromFile(genreFile);
	}

	public void setCurrentGenreId(long currentGenreId) {
		this.currentGenreId = currentGenreId;
	}

	public long getCurrentGenreId() {
		return currentGenreId;
	}
	
	public void setStoreSelection(int storeSelection) {
		this.storeSelection = storeSelection;
	}

	public int getStoreSelection() {
		return storeSelection;
	}

	/**
	 * Sets up the network monitor before building the built-in catalogue, and runs once per
	 * process when the Application is created.
	 */
	@Override
	public void onCreate ()
	{
	  super.onCreate();

	  //create network monitor
	  NetworkStatus.createInstance(this);
		
	  // This is the only call in this class that fills the static catalogue.
	  addLighters();
	}
	@Override
	public void onTerminate() {
	    super.onTerminate();
	  }

	public void setPurchasedLighters(List<String> purchasedLighters) {
		this.purchasedLighters = purchasedLighters;
	}
	
	public List<String> getPurchasedLighters() {
		return purchasedLighters;
	}
	
	/**
	 * Records a purchase once per image name, matched case-insensitively. For a new name it reads
	 * telephony identifiers, builds a Transaction, copies the three image files from cache to
	 * local storage, and then adds the name. Buying a name that is already recorded does nothing.
	 */
	public void purchaseLighter(Lighter l) {

		// Lazy creation lets isLighterPurchased and the add below work even when
		// setPurchasedLighters was never called.
		if(purchasedLighters==null)
			purchasedLighters =  new ArrayList<String>();

		if(!isLighterPurchased(l.getImageName())){

			// Reading the device id and line number needs the phone-state permission on Android,
			// and without it the call throws SecurityException.
			TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
			String devid = tManager.getDeviceId();
			String phoneNumber = tManager.getLine1Number();
			
			//create a transaction object
			Transaction t = new Transaction();
			t.setMediaId((long)l.getMediaId());
			t.setDeviceId(devid);
			t.setPhoneNumber(phoneNumber);
			// The price is stored as text, so 0.99f becomes "0.99".
			t.setPrice(""+l.getPrice());
			
			// The three files share the image name as prefix: for "abc" they are "abc_f.png",
			// "abc_l.png" and "abc_b.jpg".
			String fileName = l.getImageName()+"_f.png";
			getDownloader().copyFromCacheToLocal(this.getApplicationContext(), fileName);
				
			fileName = l.getImageName()+"_l.png";
			getDownloader().copyFromCacheToLocal(this.getApplicationContext(), fileName);
					
			fileName = l.getImageName()+"_b.jpg";
			getDownloader().copyFromCacheToLocal(this.getApplicationContext(), fileName);
			
			// The name is added only after the copies are requested, so an exception thrown during
			// the copies leaves the lighter unrecorded.
			purchasedLighters.add(l.getImageName());
		}
		
	}

	/**
	 * Linear scan of the remote transactions for a matching media id; it returns false when the
	 * list is null.
	 */
	public boolean findTransactionByMediaId(long mediaId) {
		boolean result = false;
		if(remoteTransactionList!=null){
			for(int i=0; i<remoteTransactionList.size(); i++){
				Transaction t = (Transaction)remoteTransactionList.get(i);
				// Unboxes getMediaId(), so any element must be a Transaction with a non-null media
				// id.
				if(t.getMediaId().longValue()==mediaId){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public void setRecommendationList(List recommendationList) {
		this.recommendationList = recommendationList;
	}

	public List getRecommendationList() {
		return recommendationList;
	}

	public void setRemoteTransactionList(List remoteTransactionList) {
		this.remoteTransactionList = remoteTransactionList;
	}

	public List getRemoteTransactionList() {
		return remoteTransactionList;
	}

	/**
	 * The key is a string built from the id, so genre 3 uses "Genre_Version_3". Storing again for
	 * the same genre overwrites the earlier value.
	 */
	public void setGenreVersion(long genreId, float version) {
		String key = "Genre_Version_" + genreId;
		Float v = Float.valueOf(version);
		
		//remove previous version if there
		genreVersionMap.remove(key);
		//put up new version
		genreVersionMap.put(key, v);
	}
	/**
	 * Returns 0 for a genre with no stored version, so a stored 0 cannot be told apart from no
	 * version at all.
	 */
	public float getGenreVersion(long genreId) {
		float result = 0;
		String key = "Genre_Version_" + genreId;

		// For example, after setGenreVersion(3, 1.5f), getGenreVersion(3) finds "Genre_Version_3"
		// and returns 1.5.
		if(genreVersionMap.containsKey(key)){
			try{result = genreVersionMap.get(key).floatValue();}
			catch(Exception e){e.printStackTrace();}
		}
		return result;
	}
	
}
