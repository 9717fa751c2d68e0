/*
 * Builds the table of remote endpoints for the Telnames service, with one entry for each constant
 * of the nested Method enum. The constructor passes the service root from TelnamesApp and a
 * SlashUrlBuildStrategy to ServiceApi. The two overridden hooks then fill in shared headers and
 * the per-call entries. Each entry binds a Method key to an HTTP verb, a relative action path and
 * one of two root URLs built from getRootUrl(). Callers elsewhere refer to an endpoint only by its
 * Method constant, so renaming or removing a constant means changing its matching addApiCall entry
 * in initMethods.
 */
package com.renterio.telnames.http.experimental.api;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.http.experimental.builder.url.RequestUrlSpec;
import com.renterio.telnames.http.experimental.builder.url.strategy.SlashUrlBuildStrategy;
import com.renterio.telnames.http.experimental.core.Request;
import com.renterio.telnames.http.experimental.core.ServiceApi;

/**
 * Concrete ServiceApi keyed by its own Method enum, so every lookup into the registered call table
 * uses one of the constants below rather than a string path.
 */
public class TelnamesApi extends ServiceApi<TelnamesApi.Method> {
    /**
     * Keys for every remote action; each of the 56 constants is registered exactly once in
     * initMethods, and the double underscore splits a feature group from the action within it.
     * Several DELETE keys in different groups resolve to the same server path, so the key, not the
     * URL, is what tells the calls apart.
     */
    public enum Method {

        /**
         * Login and logout are both registered as v2 POST calls, like every other key here; no
         * call in this class uses GET.
         */
        LOGIN__LOGIN,
        LOGIN__LOGOUT,

        PASSWORD_CHANGE,
        PASSWORD_RETRIEVE,

        FOLDERS__GET_SUB_FOLDER_LIST,
        FOLDERS__GET_DISPLAY_STRING,
        FOLDERS__SET_DISPLAY_STRING,
        FOLDERS__STORE,
        FOLDERS__RENAME,
        FOLDERS__DELETE,

        PROFILES__LIST_PROFILES,

        RECORD_MANAGEMENT__GET_LIST,
        RECORD_MANAGEMENT__DELETE_RECORDS,
        RECORD_MANAGEMENT__ENABLE_RECORDS,
        RECORD_MANAGEMENT__DISABLE_RECORDS,
        RECORD_MANAGEMENT__STORE,
        RECORD_MANAGEMENT__STORE_NAPTR,
        RECORD_MANAGEMENT__ORDER_RECORDS,

        LOCATION_MANAGEMENT__GET,
        LOCATION_MANAGEMENT__DELETE,
        LOCATION_MANAGEMENT__STORE,

        DOMAIN_VIDEO__GET,
        DOMAIN_VIDEO__DELETE,
        DOMAIN_VIDEO__STORE,

        OFFER_MANAGEMENT__GET,
        OFFER_MANAGEMENT__DELETE,
        OFFER_MANAGEMENT__STORE,

        PAYMENTS__GET,
        PAYMENTS__DELETE,
        PAYMENTS__STORE,
        PAYMENTS__ORDER,

        IMAGE_GALLERY__GET,
        IMAGE_GALLERY__DELETE,
        IMAGE_GALLERY__STORE,
        IMAGE_GALLERY__ORDER,

        TEXT_HEADER__GET,
        TEXT_HEADER__STORE,
        TEXT_HEADER__DELETE,

        KEYWORD_MANAGEMENT__GET,
        KEYWORD_MANAGEMENT__EDIT,
        KEYWORD_MANAGEMENT__ADD,
        KEYWORD_MANAGEMENT__DELETE,

        PROXY_LOGGING_SETTINGS__GET,
        PROXY_LOGGING_SETTINGS__CHANGE,

        DESIGN_PROPERTIES__GET,
        DESIGN_BACKGROUND_IMAGE__SET,
        DESIGN_HEADER_BACKGROUND_IMAGE__SET,
        DESIGN_BACKGROUND_IMAGE__DELETE,
        DESIGN_CSS_STYLE__CHANGE,
        DESIGN_COLOUR__CHANGE,

        /**
         * Image / Avatar
         */
        IMAGE__UPLOAD,
        /**
         * The image constants mix v3 endpoints that differ only in path and header handling;
         * AVATAR__STORE_CACHED_IMAGE and CACHED_IMAGE__STORE point at the same action path.
         */
        IMAGE__GET_UPLOAD_STATUS,
        AVATAR__STORE_CACHED_IMAGE,
        AVATAR__CACHED_IMAGE,
        CACHED_IMAGE__STORE,
        AVATAR__STORE,
    }

    /**
     * Passes TelnamesApp's service API value and a fresh slash URL strategy to ServiceApi; this
     * class keeps no fields of its own, so its whole configuration comes from these two arguments
     * and the two hook overrides.
     */
    public TelnamesApi() {
        super(TelnamesApp.getServiceApi(), new SlashUrlBuildStrategy());
    }

    /**
     * Registers headers by verb: the first three are tied to Request.Method.ALL and the last two
     * only to POST. Because every call in initMethods is POST, each of them is registered with
     * both groups unless a call changes a header itself.
     */
    @Override
    protected void defaultHeaders() {
        // These three values are fixed strings and apply to every verb, so any per-call header
        // override has to happen on the Call, not here.
        addDefaultHeader(Request.Method.ALL, "User-Agent", "Android");
        addDefaultHeader(Request.Method.ALL, "Accept", "*/*");
        addDefaultHeader(Request.Method.ALL, "Connection", "keep-alive");

        // JSON is the default body type for POST calls. IMAGE__UPLOAD removes this header, and
        // some image calls replace it with text/html.
        addDefaultHeader(Request.Method.POST, "Content-Type", "application/json");
        addDefaultHeader(Request.Method.POST, "Accept-Language", "es");
    }

    /**
     * Fills the call table. Each entry chains setKey, setMethod and setUrlSpec on a new Call and
     * hands it to addApiCall. Order within this method carries no meaning in the shown code, since
     * each key appears once.
     */
    @Override
    protected void initMethods() {
        // Two API generations share one root. With a root of R, v2 calls use R + "/g2/json" and v3
        // calls use R + "/g3/json". Each RequestUrlSpec then adds its relative action path under
        // the chosen base, using the strategy given in the constructor.
        final String urlApi_v2 = getRootUrl() + "/g2/json";
        // Only the image, avatar, video, offer, image gallery and payment read/store/order calls
        // use this v3 base; every delete action and all other groups stay on v2.
        final String urlApi_v3 = getRootUrl() + "/g3/json";

        // ACCOUNT MANAGEMENT
        addApiCall(new Call<Method>()
            .setKey(Method.LOGIN__LOGIN).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("login.action").setRootUrl(urlApi_v2)));
        // Account calls (login, logout, password change and retrieval) all sit directly under the
        // v2 base, except the password change, which lives under settings/.
        addApiCall(new Call<Method>()
            .setKey(Method.LOGIN__LOGOUT).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("logout.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.PASSWORD_CHANGE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("settings/changepassword.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.PASSWORD_RETRIEVE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("passwordretrieval.action").setRootUrl(urlApi_v2)));



        // IMAGES
        addApiCall(new Call<Method>()
            .setKey(Method.IMAGE__UPLOAD).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("image/upload_image.action").setRootUrl(urlApi_v3))
            .removeHeader("Content-Type"));
        // The upload call above asks for Content-Type to be removed from its headers. This status
        // call instead replaces it with text/html, so neither image call is sent with the
        // application/json default that defaultHeaders registers for POST.
        addApiCall(new Call<Method>()
            .setKey(Method.IMAGE__GET_UPLOAD_STATUS).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("image/getuploadstatus.action").setRootUrl(urlApi_v3))
            .replaceHeader("Content-Type", "text/html"));

        // The avatar cached-image read also swaps Content-Type to text/html, matching the
        // upload-status call rather than the JSON default.
        addApiCall(new Call<Method>()
            .setKey(Method.AVATAR__CACHED_IMAGE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("image/cached_image.action").setRootUrl(urlApi_v3))
            .replaceHeader("Content-Type", "text/html"));
        // Same path as CACHED_IMAGE__STORE below. This key differs only in replacing Content-Type
        // with text/html, so choosing between the two keys chooses the header and not the
        // endpoint.
        addApiCall(new Call<Method>()
           .setKey(Method.AVATAR__STORE_CACHED_IMAGE).setMethod(Request.Method.POST)
           .setUrlSpec(new RequestUrlSpec("image/storecachedimage.action").setRootUrl(urlApi_v3))
           .replaceHeader("Content-Type", "text/html"));
        // Avatar store adds no header override, so it keeps the JSON Content-Type from the POST
        // defaults even though it is on the v3 base.
        addApiCall(new Call<Method>()
            .setKey(Method.AVATAR__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("avatar/store.action").setRootUrl(urlApi_v3)));


        // Shares image/storecachedimage.action with AVATAR__STORE_CACHED_IMAGE but leaves headers
        // at the defaults, so it is sent as JSON.
        addApiCall(new Call<Method>()
            .setKey(Method.CACHED_IMAGE__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("image/storecachedimage.action").setRootUrl(urlApi_v3)));


        // FOLDERS
        addApiCall(new Call<Method>()
            .setKey(Method.FOLDERS__GET_SUB_FOLDER_LIST).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/getsubfolderlist.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.FOLDERS__GET_DISPLAY_STRING).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/getdisplaystring.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.FOLDERS__SET_DISPLAY_STRING).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/setdisplaystring.action").setRootUrl(urlApi_v2)));


        // ProfileManagement
        addApiCall(new Call<Method>()
            .setKey(Method.PROFILES__LIST_PROFILES).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/profile/list.action").setRootUrl(urlApi_v2)));


        // RECORD MANAGEMENT
        addApiCall(new Call<Method>()
            .setKey(Method.RECORD_MANAGEMENT__GET_LIST).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/getrecordlist.action").setRootUrl(urlApi_v2)));
        // Location calls are registered among the record calls and use record paths (getlocrecord,
        // deletelocation, storelocation) on the v2 base.
        addApiCall(new Call<Method>()
            .setKey(Method.LOCATION_MANAGEMENT__GET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/getlocrecord.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.LOCATION_MANAGEMENT__DELETE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/deletelocation.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.LOCATION_MANAGEMENT__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/storelocation.action").setRootUrl(urlApi_v2)));



        // DOMAIN VIDEO MANAGEMENT
        addApiCall(new Call<Method>()
            .setKey(Method.DOMAIN_VIDEO__GET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/getvideolist.action").setRootUrl(urlApi_v3)));
        addApiCall(new Call<Method>()
            .setKey(Method.DOMAIN_VIDEO__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/storevideo.action").setRootUrl(urlApi_v3)));
        // Video get and store are v3, but delete goes to the shared v2 deleterecords.action.
        // Moving delete to v3 would mean changing both the path and the root here.
        addApiCall(new Call<Method>()
            .setKey(Method.DOMAIN_VIDEO__DELETE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/deleterecords.action").setRootUrl(urlApi_v2)));

        // OFFER MANAGEMENT
        addApiCall(new Call<Method>()
            .setKey(Method.OFFER_MANAGEMENT__GET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/getofferlist.action").setRootUrl(urlApi_v3)));
        addApiCall(new Call<Method>()
            .setKey(Method.OFFER_MANAGEMENT__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/storeoffer.action").setRootUrl(urlApi_v3)));
        // Offer deletion reuses the same v2 deleterecords.action as video, gallery, payments and
        // RECORD_MANAGEMENT__DELETE_RECORDS.
        addApiCall(new Call<Method>()
            .setKey(Method.OFFER_MANAGEMENT__DELETE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/deleterecords.action").setRootUrl(urlApi_v2)));


        // IMAGE GALLERY
        addApiCall(new Call<Method>()
            .setKey(Method.IMAGE_GALLERY__GET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/getimageadlist.action").setRootUrl(urlApi_v3)));
        addApiCall(new Call<Method>()
            .setKey(Method.IMAGE_GALLERY__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/storeimagead.action").setRootUrl(urlApi_v3)));
        addApiCall(new Call<Method>()
            .setKey(Method.IMAGE_GALLERY__ORDER).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/orderimageads.action").setRootUrl(urlApi_v3)));
        // Gallery delete follows the same rule: reads, stores and ordering on v3, deletion through
        // the generic v2 record delete.
        addApiCall(new Call<Method>()
            .setKey(Method.IMAGE_GALLERY__DELETE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/deleterecords.action").setRootUrl(urlApi_v2)));


        // PAYMENTS
        addApiCall(new Call<Method>()
            .setKey(Method.PAYMENTS__GET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/getpaymentlist.action").setRootUrl(urlApi_v3)));
        addApiCall(new Call<Method>()
            .setKey(Method.PAYMENTS__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/storepayment.action").setRootUrl(urlApi_v3)));
        addApiCall(new Call<Method>()
            .setKey(Method.PAYMENTS__ORDER).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/orderpayments.action").setRootUrl(urlApi_v3)));
        // Payments delete is the fourth group key that maps to deleterecords.action on v2.
        addApiCall(new Call<Method>()
            .setKey(Method.PAYMENTS__DELETE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/deleterecords.action").setRootUrl(urlApi_v2)));


        // TEXT HEADER
        addApiCall(new Call<Method>()
            .setKey(Method.TEXT_HEADER__GET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/gettextheader.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.TEXT_HEADER__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/storetextheader.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.TEXT_HEADER__DELETE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/deletetextheader.action").setRootUrl(urlApi_v2)));


        // Generic record delete, the base entry that the per-group delete keys above duplicate;
        // editing this path alone leaves those group keys on the old path.
        addApiCall(new Call<Method>()
            .setKey(Method.RECORD_MANAGEMENT__DELETE_RECORDS).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/deleterecords.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.RECORD_MANAGEMENT__ENABLE_RECORDS).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/enablerecords.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.RECORD_MANAGEMENT__DISABLE_RECORDS).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/disablerecords.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.RECORD_MANAGEMENT__ORDER_RECORDS).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/orderrecords.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.RECORD_MANAGEMENT__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/storerecord.action").setRootUrl(urlApi_v2)));
        // NAPTR records have their own v2 store action, separate from storerecord.action used by
        // RECORD_MANAGEMENT__STORE.
        addApiCall(new Call<Method>()
            .setKey(Method.RECORD_MANAGEMENT__STORE_NAPTR).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/record/storentnaptrrecord.action").setRootUrl(urlApi_v2)));


        // Folder writes (store, rename, delete) use domain/ paths on v2, like the folder reads
        // registered earlier.
        addApiCall(new Call<Method>()
            .setKey(Method.FOLDERS__STORE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/storefolder.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.FOLDERS__RENAME).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/renamefolder.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.FOLDERS__DELETE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("domain/deletefolder.action").setRootUrl(urlApi_v2)));


        // KEYWORD_MANAGEMENT
        addApiCall(new Call<Method>()
            .setKey(Method.KEYWORD_MANAGEMENT__GET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("searchdata/getkeywords.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.KEYWORD_MANAGEMENT__EDIT).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("searchdata/updatekeyword.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.KEYWORD_MANAGEMENT__ADD).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("searchdata/addkeywordstructure.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.KEYWORD_MANAGEMENT__DELETE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("searchdata/deletekeywords.action").setRootUrl(urlApi_v2)));


        // Proxy logging settings
        addApiCall(new Call<Method>()
            .setKey(Method.PROXY_LOGGING_SETTINGS__GET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("settings/getproxyloggingsettings.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.PROXY_LOGGING_SETTINGS__CHANGE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("settings/changeproxyloggingsettings.action").setRootUrl(urlApi_v2)));


        // DESIGN
        addApiCall(new Call<Method>()
            .setKey(Method.DESIGN_PROPERTIES__GET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("design/getdesignproperties.action").setRootUrl(urlApi_v2)));
        // Design calls are all v2 POSTs under design/. The colour and CSS keys map to
        // changecolours and changecsstemplate, so enum names and action names do not match
        // one-to-one.
        addApiCall(new Call<Method>()
            .setKey(Method.DESIGN_COLOUR__CHANGE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("design/changecolours.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.DESIGN_CSS_STYLE__CHANGE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("design/changecsstemplate.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.DESIGN_BACKGROUND_IMAGE__SET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("design/setbackgroundimage.action").setRootUrl(urlApi_v2)));
        addApiCall(new Call<Method>()
            .setKey(Method.DESIGN_HEADER_BACKGROUND_IMAGE__SET).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("design/setheaderbackground.action").setRootUrl(urlApi_v2)));
        // Background image deletion has its own action, unlike the record groups that share
        // deleterecords.action.
        addApiCall(new Call<Method>()
            .setKey(Method.DESIGN_BACKGROUND_IMAGE__DELETE).setMethod(Request.Method.POST)
            .setUrlSpec(new RequestUrlSpec("design/deletebackgroundimage.action").setRootUrl(urlApi_v2)));


    }
}
