/*
 * Builds every web API endpoint as a constant by appending a path to one base URL. That base is
 * read once, when the class is first loaded, so the system property must be set before any of
 * these constants is first touched.
 */
package com.fentevo.worldex.ApplicationURLS;

public class ApplicationUrls {

    /**
     * The system property worldex.baseUrl, when set, points every call at another server.
     */
    private static final String BASE_URL= System.getProperty("worldex.baseUrl", "https://api.courier.example/WorldExCourier/api/WorldexCourierWebApi");

    public static final String GET_CREDENTIALS_ON_BEHALF_OF_IMEI=BASE_URL+"/getCredentialsOnBehalfOfIMEI";

    public static final String GET_PACKET_INFO_ON_IMEI=BASE_URL+"/getPacketsInfoOnIEMI";

    public static final String GET_ROUTES_INFO=BASE_URL+"/getRoutesInfo";

    /**
     * This path and the next differ only in letter case; BackgroundService posts to the lower-case
     * one.
     */
    public static final String POST_UPDATE_POD=BASE_URL+"/UpdatePod";

    public  static  final  String POST_PACKET_UPDATE_ENTRY_FORM_POD=BASE_URL+"/updatePod";

    public static  final  String PostPODImage=BASE_URL+"/UpdatePODImage";

    public static final String GET_PICKUP_INFO_ON_IEMI=BASE_URL+"/getPickupInfoOnIEMI";

    public static final String SAVE_PICKUP=BASE_URL+"/SavePickup";

    public static final String GET_AWBINFO_ON_SCAN=BASE_URL+"/GetAwbInfoOnScan";

    public static final String GET_ALL_PROPERTIES=BASE_URL+"/getAllProperties";

    public static  final  String GET_DESTINATION_WISE_PIN_CODE=BASE_URL+"/GetDestinationWisePinCode";

    public static  final  String POST_GENERATE_BOXES=BASE_URL+"/GenerateBoxes";

    public static  final  String UPDATE_REQUEST_ID=BASE_URL+"/UpdateNotificationSeenTime";

}
