package com.valrevex.zippo2;

/**
 * 앱 전체에서 필요한 상수값등을 정의하는 클래스
 */
public class Constants
{

    /**
     * 로그메시지 출력시에 사용하는 태그
     */
    public static final String LOGTAG = "ZIPPO";

    /**
     * 생성된 라이터파일이 저장되는 경로
     */
    public static final String LIGHTER_PATH = "lighters";

    /**
     * SharedPreference 파일명
     */
    public static final String PREFS_NAME = "ZippoPrefsFile";
    /**
     * Shake Threshold 가 기록되어 있는 Key 값
     */
    public static final String KEY_SHAKE_THRESHOLD = "KEY_SHAKE_THRESHOLD";
    /**
     * 콘서트 모드 value key
     */
    public static final String KEY_CONCERT_MODE = "KEY_CONCERT_MODE";
    /**
     * 마이크센서On/Off key
     */
    public static final String KEY_MIC_ENABLED = "KEY_MIC_ENABLED";

    /**
     * Ad types are 0x01 and 0x03; no 0x02 is defined.
     */
    public static final int AD_TYPE_EXTERNAL_JUMP = 0x01; // 외부 웹페이지로 이동하는 광고
    public static final int AD_TYPE_INTERNAL_JUMP = 0x03; // 내부 링크로 이동하는 광고

    /**
     * Result codes 100 and 101 must stay distinct so the caller can tell which outcome it got.
     */
    public final static int RESULT_CODE_INFO_RETURN = 100;
    public final static int RESULT_CODE_PURCHASE = 101;

    /**
     * Request codes 6 and 7 must stay distinct so each result can be matched to its request.
     */
    public final static int REQUEST_CODE_STORE_DETAIL = 6;
    public final static int REQUEST_CODE_PREFERENCES = 7;

    // 데이터들을 보여주는 화면의 종류
    public static final String INTENT_ACTION_VIEW_ABOUT = "com.valrevex.zippo.INFO_VIEW";
    /**
     * Actions are matched as exact strings and keep the com.valrevex.zippo prefix, not the zippo2
     * package name.
     */
    public static final String INTENT_ACTION_VIEW_LIGHTER = "com.valrevex.zippo.LIGHTER_VIEW";
    public static final String INTENT_ACTION_VIEW_GALLERY = "com.valrevex.zippo.LIGHTER_GALLERY";

    public static final String INTENT_ACTION_STORE_ABOUT = "com.valrevex.zippo.STORE_VIEW";
    public static final String INTENT_ACTION_STORE_DETAIL = "com.valrevex.zippo.STORE_DETAIL";

    // startActivity() 함수 호출시 전송하는 bundle 값을 구분하기 위한 키값들
    public static final String KEY_FROM_INTRO = "FROM_INTRO";
    /**
     * Sender and receiver must use the same key, since extras are looked up by exact string.
     */
    public static final String KEY_LIGHTER_ID = "KEY_LIGHTER_ID";
    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String KEY_PURCHASE_LIGHTER = "KEY_PURCHASE_LIGHTER";
    public static final String KEY_ENGRAVE_TEXT = "ENGRAVE_TEXT";

    // In App Billing 을 위한 Product ID 값
    public final static String KEY_SKU = "KEY_SKU";

    // 장르 버전을 기록하는 키값의 접두어
    public final static String KEY_GENRE_VERSION = "Genre_Version_";

    // 최초 실행 여부를 나타내는 키값.
    public final static String KEY_FIRST_START = "KEY_FIRST_START";

    // Intro splash 화면을 보여줄 것 인가를 판별하는 키값.
    public final static String KEY_SHOW_SPLASH = "KEY_SHOW_SPLASH";

    // 이벤트 트래킹을 위한 이벤트명
    /**
     * 페이팔버튼을 통해 결제할때 구매등록 이벤트명
     */
    public final static String EVENT_ID_PAYPAL_REQUEST = "PayPal_Request";
    /**
     * 페이팔 연결오류 발생시 이벤트명
     */
    public final static String EVENT_ID_PAYPAL_ERROR = "PayPal_Error";
    /**
     * 페이팔로 결제성공시 이벤트명
     */
    public final static String EVENT_ID_PAYPAL_OK = "PayPal_Success";
    /**
     * 페이팔에서 구매취소시 이벤트명
     */
    public final static String EVENT_ID_PAYPAL_CANCEL = "PayPal_Cancel";
    /**
     * 안드로이드 구글마켓 구매성공시 이벤트명
     */
    public final static String EVENT_ID_INAPP_BILL_OK = "InAppBilling_Success";
    /**
     * 안드로이드 구글마켓 구매취소시 이벤트명
     */
    public final static String EVENT_ID_ID_INAPP_BILL_CANCEL = "InAppBilling_Cancel";
    /**
     * 라이터 설정 이벤트명
     */
    public final static String EVENT_ID_SET_LIGHTER = "Set_Lighter";
    /**
     * "Recommend" 이벤트명
     */
    public final static String EVENT_ID_RECOMMEND = "Recommend";

    /**
     * 추천 수
     */
    public final static int RECOMMEND_NUM = 5;
    // 광고 관련 상수값들
    public final static String MOPUB_ID = "YOUR_MOPUB_AD_UNIT_ID";

    public final static long APP_ID = 6;

    // 프레임 타입.
    public final static int FRAME_VERT = 1;
    /**
     * Frame types run from 1 to 14 with no gaps and no zero; a new type should take 15 so no
     * existing value is reused.
     */
    public final static int FRAME_N15 = 2;
    public final static int FRAME_N30 = 3;
    public final static int FRAME_N45 = 4;
    public final static int FRAME_N60 = 5;
    public final static int FRAME_P15 = 6;
    public final static int FRAME_P30 = 7;
    public final static int FRAME_P45 = 8;
    public final static int FRAME_P60 = 9;
    /**
     * The 70-degree frames come after the 15-step series, so the numbers do not follow angle
     * order.
     */
    public final static int FRAME_P70 = 10;
    public final static int FRAME_N70 = 11;
    public final static int FRAME_WMIX = 12;
    public final static int FRAME_START = 13;
    public final static int FRAME_V180 = 14;
}
