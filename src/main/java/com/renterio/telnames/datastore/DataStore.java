/*
 * Acts as the gateway between callers and the remote API. Most request methods build a call
 * through RestCallBuilder.buildAndSend with a method constant, a content builder and a parser,
 * store the caller's ResponseListener under the returned request id, and call onLoading. The
 * JsonListener callbacks take that listener back out by request id, switch on the remote method,
 * update a per-domain cache of DataStoreEntry objects, and report the parsed result or error
 * message. Some getters answer straight from the cache while an entry is up to date. Keyword
 * getters park the fields they want under the request id for the shared keyword response.
 */
package com.renterio.telnames.datastore;

import static com.renterio.telnames.TelnamesApp.DEBUG_MODE;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.http.ImageDownloadTask;
import com.renterio.telnames.http.JsonListener;
import com.renterio.telnames.http.TelnamesGallaryDownloadTask;
import com.renterio.telnames.http.experimental.api.TelnamesApi.Method;
import com.renterio.telnames.http.experimental.builder.content.ChangeProxyLoggingSettingsContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DeleteLocationContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DeleteTextHeaderContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DesignChangeBackgroundColourContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DesignDeleteBackgroundImageContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DesignGetPropertiesContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DesignSetBackgroundImageContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DesignSetCssStyleContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DesignSetHeaderBackgroundImageContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DomainImageOrderRecordsContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DomainImageStoreRecordContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.DomainVideoStoreRecordContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.GetDisplayStringContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.GetDomainImageContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.GetDomainVideoContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.GetLocationContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.GetProxyLoggingSettingsContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.GetSubFolderListContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.GetTelnamesOfferContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.GetTelnamesPaymentsContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.GetTextHeaderContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.KeywordAddContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.KeywordDeleteContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.KeywordEditContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.KeywordGetContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.ListProfilesContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.LocationStoreContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.LoginContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.LogoutContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.PasswordChangeContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.PasswordRetrieveContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.RecordManagementDeleteRecordsContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.RecordManagementEnableDisableRecordContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.RecordManagementGetListContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.RecordManagementOrderRecordsContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.RecordManagementStoreNaptrContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.RecordManagementStoreRecordContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.SetDisplayStringContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.StoreTextHeaderContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.TelnamesOfferStoreRecordContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.TelnamesPaymentStoreContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.TelnamesPaymentsOrderContentBuilder;
import com.renterio.telnames.http.experimental.core.Request;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.parser.ChangeProxyLoggingSettingsParser;
import com.renterio.telnames.http.experimental.parser.ContactParser;
import com.renterio.telnames.http.experimental.parser.DesignBackgroundParser;
import com.renterio.telnames.http.experimental.parser.DesignGetPropertiesParser;
import com.renterio.telnames.http.experimental.parser.DomainImageParser;
import com.renterio.telnames.http.experimental.parser.DomainParser;
import com.renterio.telnames.http.experimental.parser.DomainVideoParser;
import com.renterio.telnames.http.experimental.parser.FolderParser;
import com.renterio.telnames.http.experimental.parser.GetProxyLoggingSettingsParser;
import com.renterio.telnames.http.experimental.parser.JsonResponseParser;
import com.renterio.telnames.http.experimental.parser.KeywordParser;
import com.renterio.telnames.http.experimental.parser.LocationParser;
import com.renterio.telnames.http.experimental.parser.LoginParser;
import com.renterio.telnames.http.experimental.parser.LogoutParser;
import com.renterio.telnames.http.experimental.parser.PasswordChangeParser;
import com.renterio.telnames.http.experimental.parser.PasswordRetrieveParser;
import com.renterio.telnames.http.experimental.parser.ProfileParser;
import com.renterio.telnames.http.experimental.parser.ProfileTextHeaderParser;
import com.renterio.telnames.http.experimental.parser.TelnamesOffersParser;
import com.renterio.telnames.http.experimental.parser.TelnamesPaymentsParser;
import com.renterio.telnames.lib.BasicResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.model.BusinessAddress;
import com.renterio.telnames.model.BusinessAddressHelper;
import com.renterio.telnames.model.BusinessProfileHelper;
import com.renterio.telnames.model.Contact;
import com.renterio.telnames.model.ContactRecordCategory;
import com.renterio.telnames.model.DesignColourType;
import com.renterio.telnames.model.DesignProperties;
import com.renterio.telnames.model.DomainDescription;
import com.renterio.telnames.model.DomainImage;
import com.renterio.telnames.model.DomainProfile;
import com.renterio.telnames.model.DomainVideo;
import com.renterio.telnames.model.DomainVideoRecordProvider;
import com.renterio.telnames.model.Folder;
import com.renterio.telnames.model.KeywordField;
import com.renterio.telnames.model.MoreInformation;
import com.renterio.telnames.model.MoreInformationHelper;
import com.renterio.telnames.model.PrimaryKeyword;
import com.renterio.telnames.model.TelnamesOffer;
import com.renterio.telnames.model.TelnamesPayment;
import com.renterio.telnames.model.RenterioLocation;
import com.renterio.telnames.ui.RestCallBuilder;
import com.renterio.telnames.utils.AppLog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * Holds no per-instance state beyond the lifespan constant. The caches and request bookkeeping
 * live in static maps, so the single instance and every method reaching those maps see the same
 * data. It implements JsonListener for the Method enum, so its two callbacks receive a RestCall
 * typed by that enum.
 */
public class DataStore implements JsonListener<Method> {

	/**
	 * Keys of each domain's EnumMap cache. initCache creates entries for eight of the nine keys.
	 * DOMAIN_IMAGES_BITMAPS gets none, so looking it up returns null.
	 */
	public enum CacheKey {
		DESCRIPTION, DOMAIN_DISPLAY_NAME, CONTACTS, KEYWORDS, LOCATION, ACTIVE_PROFILE, FOLDERS, PROFILE_IMAGE, DOMAIN_IMAGES_BITMAPS,
	}
	
	/**
	 * One cache map per domain name, built on first access by getCache. Responses are written into
	 * the cache of the domain that was current when the request was sent.
	 */
	private static HashMap<String,EnumMap<CacheKey,DataStoreEntry>> mDomainsDataEntries = new HashMap<String,EnumMap<CacheKey,DataStoreEntry>>();
	
	/**
	 * Maps a request id returned by RestCallBuilder to the listener that asked for it. Entries are
	 * added by addRequestListener and by the retry methods, and are removed when either callback
	 * handles that id. A second put under the same id replaces the first listener.
	 */
	private static HashMap<String, ResponseListener> mListenerMap = new HashMap<String, ResponseListener>();
	/**
	 * Holds the fields a keyword getter wants from a pending KEYWORD_MANAGEMENT__GET, keyed by
	 * that request's id. The success callback reads the list and removes it to cut the full
	 * keyword array down; the failure callback only removes it. A keyword get sent without an
	 * entry here is answered with an empty list.
	 */
	private static HashMap<String, List<KeywordField>> mRequestedKeywords = new HashMap<String, List<KeywordField>>();

	//lazily initialized singleton
	private static DataStore mInstance = null;

	/**
	 * The interval handed to setCacheInterval for every entry initCache builds, since initCache
	 * only calls the three-argument initCacheEntry.
	 */
	private final long mDefaultCacheLifespan = 15000;

	
	/**
	 * Private, so getInstance is the only way to obtain the object. It prepares the cache of the
	 * current domain if one is set.
	 */
	private DataStore() {
		super();
		init();
	}
	
	/**
	 * Creates the single instance on first use. It is synchronized so two threads calling at once
	 * cannot both see null and build two instances.
	 */
	public static synchronized DataStore getInstance() {
	  if (mInstance == null) {
	    mInstance = new DataStore();
	  }
	  return mInstance;
	}
	
	/**
	 * Refuses cloning, so the single instance cannot be copied through Object.clone.
	 */
	public Object clone() throws CloneNotSupportedException {
	  throw new CloneNotSupportedException("Cloning not supported for singleton");
	}
	
	/**
	 * Builds a cache only when a current domain is set. TextUtils.isEmpty treats both null and ""
	 * as unset; in that case the map is created later by getCache for whichever domain is current
	 * on first access.
	 */
	private void init() {
		if ( !( TextUtils.isEmpty( TelnamesApp.getCurrentDomain()))){
			initCache( TelnamesApp.getCurrentDomain());
		}
	}
	
	/**
	 * Resolves the current domain at call time. Request methods therefore read and write the cache
	 * of whatever domain is current when they run, while the callbacks use the domain stored in
	 * the RestCall.
	 */
	private EnumMap<CacheKey,DataStoreEntry> getCache(){
		return getCache(TelnamesApp.getCurrentDomain());
	}

	/**
	 * Returns the domain's map, building a fresh one through initCache when none exists. initCache
	 * stores the map before this second get runs, so the get always finds it. A name removed by
	 * deleteFolder is rebuilt the same way on its next access.
	 */
	private EnumMap<CacheKey,DataStoreEntry> getCache(String domain){
		if ( mDomainsDataEntries.containsKey(domain)){
			return mDomainsDataEntries.get(domain);
		}
		initCache(domain);
		return mDomainsDataEntries.get(domain);
	}
	
	/**
	 * Every entry starts with the default interval and invalidated data, so the first read of each
	 * key goes to the server. The new map replaces any map stored earlier for the same domain.
	 */
	private void initCache( String domain){
		EnumMap<CacheKey,DataStoreEntry> mDataEntries = new EnumMap<CacheKey,DataStoreEntry>(CacheKey.class);
		initCacheEntry(mDataEntries, CacheKey.CONTACTS, new DataStoreListEntry<Contact>());
		initCacheEntry(mDataEntries, CacheKey.DOMAIN_DISPLAY_NAME, new DataStoreSingleEntry<String>());
		initCacheEntry(mDataEntries, CacheKey.DESCRIPTION, new DataStoreSingleEntry<String>());
		initCacheEntry(mDataEntries, CacheKey.KEYWORDS, new DataStoreSingleEntry<PrimaryKeyword[]>());
		initCacheEntry(mDataEntries, CacheKey.LOCATION, new DataStoreSingleEntry<RenterioLocation>());
		initCacheEntry(mDataEntries, CacheKey.ACTIVE_PROFILE, new DataStoreSingleEntry<DomainProfile>());
		initCacheEntry(mDataEntries, CacheKey.FOLDERS, new DataStoreListEntry<Folder>());
		initCacheEntry(mDataEntries, CacheKey.PROFILE_IMAGE, new DataStoreSingleEntry<Bitmap>());
		mDomainsDataEntries.put(domain, mDataEntries);
	}
	
	private void initCacheEntry(
			EnumMap<CacheKey,DataStoreEntry> dMap,
			CacheKey key, 
			DataStoreEntry entry) {
		initCacheEntry(dMap, key, entry, mDefaultCacheLifespan);
	}

	/**
	 * Sets the interval and marks the data stale before putting the entry into the map. An
	 * existing entry under the same key is replaced.
	 */
	private void initCacheEntry(
			EnumMap<CacheKey,DataStoreEntry> dMap,
			CacheKey key, 
			DataStoreEntry entry, 
			long interval) {
	  entry.setCacheInterval(interval);
	  entry.invalidateData();
	  dMap.put(key, entry);
	}
	
	/**
	 * The listener is removed from the map before the switch, so a request id yields at most one
	 * listener call from here. Cache writes go to restCall.getDomain(), the domain recorded in the
	 * call, not the domain that is current now. A reply that lands after the current domain
	 * changes therefore still fills its own domain's cache.
	 */
	@Override
	public void onJsonOpSuccessful(RestCall<Method> restCall) {
		if(DEBUG_MODE)AppLog.d("onJsonOpSuccessful");
		
	  
		ResponseListener listener = null;
		Request request = restCall.getRequest();
		JsonResponseParser responseParser = restCall.getParser();
		
		listener = mListenerMap.remove(request.getRequestId());
		
		if(DEBUG_MODE) {
			StringBuffer sb = new StringBuffer();
			sb.append("onJsonOpSuccessful RequestId: ");
			sb.append(request.getRequestId());
			sb.append(" listener ");
			sb.append( ( listener != null ? listener.hashCode() : "Listener is null"));
			sb.append(" method: ");
			sb.append(restCall.getRemoteMethod());
			
			AppLog.d(DataStore.class.getSimpleName(), sb.toString());
		}
		
	  // Each case casts the parser to the type its request method supplied. A parser of another
	  // type for the same method would throw ClassCastException here.
	  switch( restCall.getRemoteMethod() ) {
	  
	  case KEYWORD_MANAGEMENT__GET:
		String requestId = request.getRequestId();
        KeywordParser handler = (KeywordParser) responseParser;
	  {//keyword
	    PrimaryKeyword [] primaryKeywords = handler.mKeywords;
		// The whole array replaces the cached one. The KEYWORDS entry serves every keyword getter,
		// so one fetch refreshes business address, business profile and more-information reads
		// alike.
		DataStoreSingleEntry<PrimaryKeyword[]> keywordEntry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache(restCall.getDomain()).get(CacheKey.KEYWORDS);
		keywordEntry.setContent(primaryKeywords);
		List<PrimaryKeyword> responseKeywords = new ArrayList<PrimaryKeyword>();
		// Without a parked field list, as for the refresh sent after an edit, add or delete, the
		// listener gets an empty list. Example: if BUSINESS_POSTAL_ADDRESS is parked and the reply
		// has no such keyword, the result is a one-element list holding a fresh placeholder
		// PrimaryKeyword for that field.
		if (mRequestedKeywords.containsKey(requestId)) {
			List<KeywordField> keywordFieldList = mRequestedKeywords.get(requestId);
			for (KeywordField field : keywordFieldList) {
				// CUSTOM stands for every CUSTOM and FREE_TEXT keyword, so one requested field can
				// add zero or many entries. Any other field adds exactly one entry, either the
				// real keyword or a placeholder.
				if (field == KeywordField.CUSTOM) {
					responseKeywords.addAll(findMoreInformationKeyword(primaryKeywords));
				} else {
					responseKeywords.add(findKeyword(primaryKeywords, field));
				}
			}
			// The parked list is dropped once used, so it does not outlive its request.
			mRequestedKeywords.remove(requestId);
		}
		sendSuccessMessage(listener, responseKeywords);
	  }
		break;
	  // Edit, add and delete report the parser's message, then send a new KEYWORD_MANAGEMENT__GET
	  // to refresh the cache. That request id is never put into mListenerMap, so the lookup here
	  // finds no listener for its reply and only the KEYWORDS cache is updated.
	  case KEYWORD_MANAGEMENT__EDIT: {
		  KeywordParser handler1 = (KeywordParser) responseParser;
		  sendSuccessMessage(listener, handler1.getMessage());
		  requestGetKeywords(listener);
		  break;
	  }
	  case KEYWORD_MANAGEMENT__ADD: {
		  KeywordParser handler1 = (KeywordParser) responseParser;
		  sendSuccessMessage(listener, handler1.getMessage());
		  requestGetKeywords(listener);			
		  break;
	  }
	  case KEYWORD_MANAGEMENT__DELETE: {
		  KeywordParser handler1 = (KeywordParser) responseParser;
		  sendSuccessMessage(listener, handler1.getMessage());
		  requestGetKeywords(listener);
		  break;
	  }
	    case RECORD_MANAGEMENT__GET_LIST:
        {
          // The parsed contacts replace the cached list for the call's domain, and the same list
          // object goes to the listener.
          ContactParser contactHandler = (ContactParser) responseParser;
          List<Contact> contactsList = contactHandler.getAllContacts();
          DataStoreListEntry<Contact> contactListEntry = (DataStoreListEntry<Contact>) getCache(restCall.getDomain()).get(CacheKey.CONTACTS);
          contactListEntry.setContent(contactsList);
          sendSuccessMessage(listener, contactsList);
        }
      break;
      
      // Only the server's api id for the stored video is reported, boxed as an Integer; the video
      // itself is not cached.
      case DOMAIN_VIDEO__STORE:
      {
        DomainVideoParser dvHandler = (DomainVideoParser) responseParser;
        int apiId = dvHandler.getApiId();
        sendSuccessMessage(listener, new Integer(apiId));
      }
      break;
      
      // The video, image, payment and offer cases never touch the cache. Their get and store
      // replies go straight to the listener.
      case DOMAIN_VIDEO__GET:
      {
        ArrayList<DomainVideo> domainVideos = ((DomainVideoParser)responseParser).getDomainVideos();
        sendSuccessMessage(listener, domainVideos);
      }
      break;
      
      case IMAGE_GALLERY__GET:
      {
        ArrayList<DomainImage> domainImages = ((DomainImageParser)responseParser).getDomainImages();
        sendSuccessMessage(listener, domainImages);
      }
      break;
      
      // The store reply hands the parser object itself to the listener, so the caller reads
      // whatever the parser exposes. PAYMENTS__STORE and OFFER_MANAGEMENT__STORE do the same.
      case IMAGE_GALLERY__STORE:
      {
        DomainImageParser dvHandler = (DomainImageParser) responseParser;
        sendSuccessMessage(listener, dvHandler);
      }
      break;
      
      // Order and delete replies carry no data, so the listener gets a bare Object that only
      // signals success.
      case IMAGE_GALLERY__ORDER:
      {
        sendSuccessMessage(listener, new Object());
      }
      break;
      
      case RECORD_MANAGEMENT__ORDER_RECORDS:
      {
        sendSuccessMessage(listener, new Object());
      }
      break;
      
      case PAYMENTS__GET:
      {
        TelnamesPaymentsParser dvHandler = (TelnamesPaymentsParser) responseParser;
        ArrayList<TelnamesPayment> payments = dvHandler.getDomainPayments();
        sendSuccessMessage(listener, payments);
      }
      break;
      
      case PAYMENTS__STORE:
      {
        TelnamesPaymentsParser dvHandler = (TelnamesPaymentsParser) responseParser;
        sendSuccessMessage(listener, dvHandler);
      }
      break;
      
      case PAYMENTS__DELETE:
      {
        sendSuccessMessage(listener, new Object());
      }
      break;
      
      case PAYMENTS__ORDER:
      {
        sendSuccessMessage(listener, new Object());
      }
      break;
      
      case OFFER_MANAGEMENT__GET:
      {
        TelnamesOffersParser dvHandler = (TelnamesOffersParser) responseParser;
        ArrayList<TelnamesOffer> telnameOffers = new ArrayList<TelnamesOffer>();
        telnameOffers = dvHandler.getDomainOffers();
        sendSuccessMessage(listener, telnameOffers);
      }
      break;
      
      case OFFER_MANAGEMENT__DELETE:
      {
        TelnamesOffersParser dvHandler = (TelnamesOffersParser) responseParser;
        sendSuccessMessage(listener, dvHandler.getMessage());
      }
      break;
      
      case OFFER_MANAGEMENT__STORE:
      {
        TelnamesOffersParser dvHandler = (TelnamesOffersParser) responseParser;
        sendSuccessMessage(listener, dvHandler);
      }
      break;
      
      case RECORD_MANAGEMENT__DELETE_RECORDS:
      {
        sendSuccessMessage(listener, new Object());
      }
      break;

      // Enable, disable, store and NAPTR store answer by sending a forced
      // RECORD_MANAGEMENT__GET_LIST under the same listener. That listener sees onLoading again
      // and then the reloaded contact list, not a result for the change itself.
      case RECORD_MANAGEMENT__ENABLE_RECORDS:
      {
        getContactListForced(listener, true);
      }
      break;

      case RECORD_MANAGEMENT__DISABLE_RECORDS:
      {
        getContactListForced(listener, true);
      }
      break;
      case RECORD_MANAGEMENT__STORE:
      {
        getContactListForced(listener, true);
      }
      break;

      case RECORD_MANAGEMENT__STORE_NAPTR:
      {
        getContactListForced(listener, true);
      }
      break;

	  case FOLDERS__GET_DISPLAY_STRING:
		  {
			  String displayName = (((DomainParser)responseParser).getDisplayString());
			  DataStoreSingleEntry<String> stringEntry = (DataStoreSingleEntry<String>) getCache(restCall.getDomain()).get(CacheKey.DOMAIN_DISPLAY_NAME);
			  stringEntry.setContent(displayName);
			  sendSuccessMessage(listener, displayName);
		  }
		  break;
	  // setDomainDisplayName wrote the new name into the cache before sending, so success only
	  // renews the entry's time and returns that cached value.
	  case FOLDERS__SET_DISPLAY_STRING:
		  {
			  DataStoreSingleEntry<String> stringEntry = (DataStoreSingleEntry<String>) getCache(restCall.getDomain()).get(CacheKey.DOMAIN_DISPLAY_NAME);
			  if( stringEntry.getContent() != null ) {
				  stringEntry.bumpTime();
				  sendSuccessMessage(listener, stringEntry.getContent());
			  } else {
				  // If the cached name was cleared in the meantime, the listener is answered
				  // through getDomainDisplayName. That method reads the current domain's cache or
				  // fetches the name.
				  getDomainDisplayName(listener, false);
			  }
		  }
		  break;
	  // The text and its api id are wrapped in one DomainDescription that is both cached and sent.
	  // Later changes made by setDomainDescription to the cached object therefore also change the
	  // object the listener received.
	  case TEXT_HEADER__GET:
		  {
			  String description = ((ProfileTextHeaderParser)responseParser).getText();
			  int apiId = ((ProfileTextHeaderParser)responseParser).getApiId();
			  DataStoreSingleEntry<DomainDescription> domainDescription = (DataStoreSingleEntry<DomainDescription>) getCache(restCall.getDomain()).get(CacheKey.DESCRIPTION);
			  DomainDescription domDesc = new DomainDescription(description, apiId);
			  domainDescription.setContent(domDesc);
			  sendSuccessMessage(listener, domDesc);
		  }
		  break;

	  // setDomainDescription already put the new text in the cache. Success renews the entry's
	  // time and copies the api id from the reply onto the cached description, so later stores and
	  // deletes use the id the server returned.
	  case TEXT_HEADER__STORE:
		  {
			  DataStoreSingleEntry<DomainDescription> domainDescription = (DataStoreSingleEntry<DomainDescription>) getCache(restCall.getDomain()).get(CacheKey.DESCRIPTION);
			  if( domainDescription.getContent() != null ) {
				  domainDescription.bumpTime();
				  domainDescription.getContent().setApiId(((ProfileTextHeaderParser)responseParser).getApiId());
				  sendSuccessMessage(listener, domainDescription.getContent());
			  } else {
				  getDomainDescription(listener);
			  }
		  }
		  break;
	  // After a delete the cache holds an empty DomainDescription rather than null, and the
	  // listener gets an empty string.
	  case TEXT_HEADER__DELETE:
		  {
			  String response = "";
			  DataStoreSingleEntry<DomainDescription> domainDescription = (DataStoreSingleEntry<DomainDescription>) getCache(restCall.getDomain()).get(CacheKey.DESCRIPTION);
			  domainDescription.setContent(new DomainDescription());
			  sendSuccessMessage(listener, response);
		  }
		  break;

	  // The proxy logging, design, login, logout and password cases only pass the parser's result
	  // on; none of them touches the cache.
	  case PROXY_LOGGING_SETTINGS__GET:
		  {
			  String googleAnalyticsId = ((GetProxyLoggingSettingsParser)responseParser).getGoogleAnalyticsId();
			  sendSuccessMessage(listener, googleAnalyticsId);
		  }
		  break;
	  case PROXY_LOGGING_SETTINGS__CHANGE:
		  {
			  String message = ((ChangeProxyLoggingSettingsParser)responseParser).getMessage();
			  sendSuccessMessage(listener, message);
		  }
		  break;
		  
	  case DESIGN_PROPERTIES__GET:
		  {
			  DesignProperties properties = (((DesignGetPropertiesParser)responseParser).getDesignProperties());
			  sendSuccessMessage(listener, properties);
		  }
		  break;

	  case DESIGN_BACKGROUND_IMAGE__SET:
	  {
		  String message = (((DesignBackgroundParser)responseParser).getMessage());
		  sendSuccessMessage(listener, message);
	  }
	  break;

	  case DESIGN_BACKGROUND_IMAGE__DELETE:
	  {
		  String message = (((DesignBackgroundParser)responseParser).getMessage());
		  sendSuccessMessage(listener, message);
	  }
	  break;

	  case DESIGN_CSS_STYLE__CHANGE:
	  {
		  String message = (((DesignBackgroundParser)responseParser).getMessage());
		  sendSuccessMessage(listener, message);
	  }
	  break;

	  case DESIGN_HEADER_BACKGROUND_IMAGE__SET :
	  {
		  String message = (((DesignBackgroundParser)responseParser).getMessage());
		  sendSuccessMessage(listener, message);
	  }
	  break;

	  case DESIGN_COLOUR__CHANGE:
	  {
		  String message = (((DesignBackgroundParser)responseParser).getMessage());
		  sendSuccessMessage(listener, message);
	  }
	  break;

        // A fetched location replaces the cached one for the call's domain.
        case LOCATION_MANAGEMENT__GET:
		{
		  RenterioLocation location = (((LocationParser)responseParser).getLocation());
		  DataStoreSingleEntry<RenterioLocation> geoEntry = (DataStoreSingleEntry<RenterioLocation>) getCache(restCall.getDomain()).get(CacheKey.LOCATION);
		  geoEntry.setContent(location);
		  sendSuccessMessage(listener, location);
		}
		break;
      
        // saveLocation cleared the cached location before sending. A cached object exists here
        // only if another location reply refilled the entry in the meantime; it then takes the new
        // api id and is returned. Otherwise getLocation answers from the cache or fetches.
        case LOCATION_MANAGEMENT__STORE:
		{
                  RenterioLocation location = (((LocationParser)responseParser).getLocation());
                  DataStoreSingleEntry<RenterioLocation> geoEntry = (DataStoreSingleEntry<RenterioLocation>) getCache(restCall.getDomain()).get(CacheKey.LOCATION);
                  
                  
                  RenterioLocation cachedLocation = geoEntry.getContent();
		  if (cachedLocation != null){
			  cachedLocation.setApiId(location.getApiId());
			  geoEntry.bumpTime();
			  sendSuccessMessage(listener, cachedLocation);
		  }
		  else{
			  getLocation(listener);
		  }
                  
		}
		break;
      
        // The cache keeps an empty RenterioLocation after a delete. The listener gets whatever
        // location the parser produced.
        case LOCATION_MANAGEMENT__DELETE:
		{
		  RenterioLocation location = (((LocationParser)responseParser).getLocation());
		  DataStoreSingleEntry<RenterioLocation> geoEntry = (DataStoreSingleEntry<RenterioLocation>) getCache(restCall.getDomain()).get(CacheKey.LOCATION);
		  geoEntry.setContent(new RenterioLocation());
		  sendSuccessMessage(listener, location);
		  
		}
		break;		  
	  // Only the active profile from the parsed list is cached and reported.
	  case PROFILES__LIST_PROFILES:
		{
		  DomainProfile domainProfile = (((ProfileParser)responseParser).getActiveProfile());
		  DataStoreSingleEntry<DomainProfile> proEntry = (DataStoreSingleEntry<DomainProfile>) getCache(restCall.getDomain()).get(CacheKey.ACTIVE_PROFILE);
		  proEntry.setContent(domainProfile);
		  sendSuccessMessage(listener, domainProfile);
		  
		}
		break;		  

        // Folders are cached under the RestCall's domain, even though requestListSubFolders builds
        // its content from a folder name rather than the current domain.
        case FOLDERS__GET_SUB_FOLDER_LIST:
          {
            FolderParser folderParser = (FolderParser)responseParser;
            List<Folder> foldersList = folderParser.getFolders();
            DataStoreListEntry<Folder> folderListEntry = (DataStoreListEntry<Folder>) getCache(restCall.getDomain()).get(CacheKey.FOLDERS);
            folderListEntry.setContent(foldersList);
            sendSuccessMessage(listener, foldersList);
          }
        break;		  
	  case LOGIN__LOGIN:
	  {
		  String message = (((LoginParser)responseParser).getMessage());
		  sendSuccessMessage(listener, message);
	  }
      break;
      
	  case PASSWORD_CHANGE: {
       String message = (((PasswordChangeParser)responseParser).getMessage());
       sendSuccessMessage(listener, message);	    
	  }
	  break;
	  
	  case PASSWORD_RETRIEVE: {
       String message = (((PasswordRetrieveParser)responseParser).getMessage());
       sendSuccessMessage(listener, message);      
      }
      break;      
	  
	  case LOGIN__LOGOUT: {
	       String message = (((LogoutParser)responseParser).getMessage());
	       sendSuccessMessage(listener, message);      
	      }	  
	  break;
	  // A method with no case here gets no callback, although its listener was already removed
	  // from the map above.
	  default: 
		break;
	  }
	  
	}

	/**
	 * On failure, the cached content tied to the method is cleared so the next read goes to the
	 * server. Enable and disable invalidate the contact entry, and keyword edits, adds and deletes
	 * the keyword entry, instead of emptying it, so a retry still finds the cached ids. Methods
	 * without a case, such as login and logout, send a bare Object as the error payload.
	 */
	@Override
	public void onJsonOpFailure(int errorCode, RestCall<Method> restCall) {
		if(DEBUG_MODE)AppLog.d("onJsonOpFailure");
		 
		Object responseObject = new Object();
		Request request = restCall.getRequest();
		JsonResponseParser responseParser = restCall.getParser();
		
		switch( restCall.getRemoteMethod() ) {
		// Besides emptying the cached array, this case drops the parked field list for the request
		// id, and no partial list is sent.
		case KEYWORD_MANAGEMENT__GET:
		{
			String requestId = request.getRequestId();
			DataStoreSingleEntry<PrimaryKeyword[]> keywordsEntry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache(restCall.getDomain()).get(CacheKey.KEYWORDS);
			if( keywordsEntry != null ) {
				keywordsEntry.setContent( null);
			}
			responseObject = ((KeywordParser)responseParser).getMessage();
			if (mRequestedKeywords.containsKey(requestId)) {
				mRequestedKeywords.remove(requestId);
			}
		}
		break;
		case KEYWORD_MANAGEMENT__EDIT:
		{
			DataStoreSingleEntry<PrimaryKeyword[]> keywordsEntry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache(restCall.getDomain()).get(CacheKey.KEYWORDS);
			if( keywordsEntry != null ) {
				keywordsEntry.invalidateData();
			}
			responseObject = ((KeywordParser)responseParser).getMessage();
		}
		break;
		case KEYWORD_MANAGEMENT__ADD:
		{
			DataStoreSingleEntry<PrimaryKeyword[]> keywordsEntry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache(restCall.getDomain()).get(CacheKey.KEYWORDS);
			if( keywordsEntry != null ) {
				keywordsEntry.invalidateData();
			}
			responseObject = ((KeywordParser)responseParser).getMessage();
		}
		break;
		case KEYWORD_MANAGEMENT__DELETE:
		{
			DataStoreSingleEntry<PrimaryKeyword[]> keywordsEntry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache(restCall.getDomain()).get(CacheKey.KEYWORDS);
			if( keywordsEntry != null ) {
				keywordsEntry.invalidateData();
			}
			responseObject = ((KeywordParser)responseParser).getMessage();
		}
		break;
	  // Failures of the contact fetch, record delete and record store empty the cached contact
	  // list. A failed ORDER_RECORDS leaves the list alone.
	  case RECORD_MANAGEMENT__GET_LIST :
	  {
		DataStoreListEntry<Contact> contactListEntry = (DataStoreListEntry<Contact>) getCache(restCall.getDomain()).get(CacheKey.CONTACTS);
		if( contactListEntry != null ) {
			contactListEntry.setContent(null);
      }
		responseObject = ((ContactParser)responseParser).getMessage();
	  }
	  break;
	  case DOMAIN_VIDEO__STORE :
	  {
		  responseObject = ((DomainVideoParser)responseParser).getMessage();
	  }
	  break;
	  case DOMAIN_VIDEO__GET :
	  {
		  responseObject = ((DomainVideoParser)responseParser).getMessage();
	  }
	  break;
	  case IMAGE_GALLERY__GET :
	  {
		  responseObject = ((DomainImageParser)responseParser).getMessage();
	  }
	  break;
	  case IMAGE_GALLERY__STORE :
	  {
		  responseObject = ((DomainImageParser)responseParser).getMessage();
	  }
	  break;
	  case IMAGE_GALLERY__ORDER :
	  {
		  responseObject = ((DomainImageParser)responseParser).getMessage();
	  }
	  break;
      case RECORD_MANAGEMENT__ORDER_RECORDS :
      {
            responseObject = ((ContactParser)responseParser).getMessage();
      }
      break;
	  case PAYMENTS__GET :
	  {
		  responseObject = ((TelnamesPaymentsParser)responseParser).getMessage();
	  }
	  break;
	  case PAYMENTS__STORE :
	  {
		  responseObject = ((TelnamesPaymentsParser)responseParser).getMessage();
	  }
	  break;
	  case PAYMENTS__DELETE :
	  {
		  responseObject = ((TelnamesPaymentsParser)responseParser).getMessage();
	  }
	  break;
	  case PAYMENTS__ORDER :
	  {
		  responseObject = ((TelnamesPaymentsParser)responseParser).getMessage();
	  }
	  break;
      case OFFER_MANAGEMENT__GET :
      {
            responseObject = ((TelnamesOffersParser)responseParser).getMessage();
      }
      break;
      case OFFER_MANAGEMENT__DELETE :
      {
            responseObject = ((TelnamesOffersParser)responseParser).getMessage();
      }
      break;
      case OFFER_MANAGEMENT__STORE :
      {
            responseObject = ((TelnamesOffersParser)responseParser).getMessage();
      }
      break;
	  // The contact cache is cleared whichever kind of record the delete was for.
	  case RECORD_MANAGEMENT__DELETE_RECORDS :
	  {
		DataStoreListEntry<Contact> contactListEntry = (DataStoreListEntry<Contact>) getCache(restCall.getDomain()).get(CacheKey.CONTACTS);
		if( contactListEntry != null ) {
			contactListEntry.setContent(null);
      }
		// One delete method serves videos, images, offers, contacts and logos, and each sends its
		// own parser. The message is therefore taken from whichever parser type the call carries,
		// with ContactParser as the fallback.
		if (responseParser instanceof DomainVideoParser) {
			responseObject = ((DomainVideoParser)responseParser).getMessage();
		} else if (responseParser instanceof DomainImageParser) {
			responseObject = ((DomainImageParser)responseParser).getMessage();
		} else {
			responseObject = ((ContactParser)responseParser).getMessage();
		}
	  }
	  break;
      case RECORD_MANAGEMENT__ENABLE_RECORDS:
      {
        DataStoreListEntry<Contact> contactListEntry = (DataStoreListEntry<Contact>) getCache(restCall.getDomain()).get(CacheKey.CONTACTS);
        if(contactListEntry != null){
          contactListEntry.invalidateData();
        }
        responseObject = ((ContactParser)responseParser).getMessage();
      }
      break;
      case RECORD_MANAGEMENT__DISABLE_RECORDS:
      {
        DataStoreListEntry<Contact> contactListEntry = (DataStoreListEntry<Contact>) getCache(restCall.getDomain()).get(CacheKey.CONTACTS);
        if( contactListEntry != null ){
          contactListEntry.invalidateData();
      }
        responseObject = ((ContactParser)responseParser).getMessage();
      }
      break;
	  case RECORD_MANAGEMENT__STORE :
	  {
		DataStoreListEntry<Contact> contactListEntry = (DataStoreListEntry<Contact>) getCache(restCall.getDomain()).get(CacheKey.CONTACTS);
		if( contactListEntry != null ) {
			contactListEntry.setContent(null);
      }
		responseObject = ((ContactParser)responseParser).getMessage();
	  }
	  break;
      
	  // Display-name failures clear the cached name, including the value setDomainDisplayName
	  // wrote before sending.
	  case FOLDERS__GET_DISPLAY_STRING:
	  {
		  DataStoreSingleEntry<String> stringEntry = (DataStoreSingleEntry<String>) getCache(restCall.getDomain()).get(CacheKey.DOMAIN_DISPLAY_NAME);
		  if( stringEntry != null ) {
			  stringEntry.setContent(null);
		  }
		  responseObject = (((DomainParser)responseParser).getMessage());
	  }
	  break;
	  case FOLDERS__SET_DISPLAY_STRING:
	  {
		  DataStoreSingleEntry<String> stringEntry = (DataStoreSingleEntry<String>) getCache(restCall.getDomain()).get(CacheKey.DOMAIN_DISPLAY_NAME);
		  if( stringEntry != null ) {
			  stringEntry.setContent(null);
		  }
		  responseObject = (((DomainParser)responseParser).getMessage());
	  }
	  break;
	  case TEXT_HEADER__GET:
	  {
		  DataStoreSingleEntry<DomainDescription> domainDesc = (DataStoreSingleEntry<DomainDescription>) getCache(restCall.getDomain()).get(CacheKey.DESCRIPTION);
		  if( domainDesc != null ) {
			  domainDesc.setContent(null);
		  }
		  responseObject = (((ProfileTextHeaderParser)responseParser).getMessage());
	  }
	  break;
	  // A failed store also discards the text setDomainDescription put into the cache, so the
	  // entered text is not kept as cached content.
	  case TEXT_HEADER__STORE:
	  {
		  DataStoreSingleEntry<DomainDescription> domainDesc = (DataStoreSingleEntry<DomainDescription>) getCache(restCall.getDomain()).get(CacheKey.DESCRIPTION);
		  if( domainDesc != null ) {
			  domainDesc.setContent(null);
		  }
		  responseObject = (((ProfileTextHeaderParser)responseParser).getMessage());
	  }
	  break;
	  case TEXT_HEADER__DELETE:
	  {
		  DataStoreSingleEntry<DomainDescription> domainDesc = (DataStoreSingleEntry<DomainDescription>) getCache(restCall.getDomain()).get(CacheKey.DESCRIPTION);
		  if( domainDesc != null ) {
			  domainDesc.setContent(null);
		  }
		  responseObject = (((ProfileTextHeaderParser)responseParser).getMessage());
	  }
	  break;
	  case PROXY_LOGGING_SETTINGS__GET:
		  responseObject = (((GetProxyLoggingSettingsParser)responseParser).getMessage());
		  break;
	  case PROXY_LOGGING_SETTINGS__CHANGE:
		  responseObject = (((ChangeProxyLoggingSettingsParser)responseParser).getMessage());
		  break;

	  case DESIGN_PROPERTIES__GET:
          responseObject = (((DesignGetPropertiesParser)responseParser).getMessage());
          break;

	  case DESIGN_BACKGROUND_IMAGE__SET:
		  responseObject = (((DesignBackgroundParser)responseParser).getMessage());
		  break;
	  case DESIGN_BACKGROUND_IMAGE__DELETE:
		  responseObject = (((DesignBackgroundParser)responseParser).getMessage());
		  break;

	  case DESIGN_CSS_STYLE__CHANGE:
		  responseObject = (((DesignBackgroundParser)responseParser).getMessage());
		  break;
	  case DESIGN_HEADER_BACKGROUND_IMAGE__SET :
		  responseObject = (((DesignBackgroundParser)responseParser).getMessage());
		   break;

	  case DESIGN_COLOUR__CHANGE:
		  responseObject = (((DesignBackgroundParser)responseParser).getMessage());
		  break;
        case LOCATION_MANAGEMENT__GET:
		{
			DataStoreSingleEntry<RenterioLocation> geoEntry = (DataStoreSingleEntry<RenterioLocation>) getCache(restCall.getDomain()).get(CacheKey.LOCATION);
			if (geoEntry != null){
				geoEntry.setContent(null);
			}
			responseObject = (((LocationParser)responseParser).getMessage());
		}
		break;
        // A failed store or delete leaves no cached location. saveLocation and deleteLocation had
        // already cleared it before sending.
        case LOCATION_MANAGEMENT__STORE:
        {
		  DataStoreSingleEntry<RenterioLocation> geoEntry = (DataStoreSingleEntry<RenterioLocation>) getCache(restCall.getDomain()).get(CacheKey.LOCATION);
		  if (geoEntry != null){
		  	geoEntry.setContent(null);
		  }
		  responseObject = (((LocationParser)responseParser).getMessage());
        }
        break;
        case LOCATION_MANAGEMENT__DELETE:
        {
		  DataStoreSingleEntry<RenterioLocation> geoEntry = (DataStoreSingleEntry<RenterioLocation>) getCache(restCall.getDomain()).get(CacheKey.LOCATION);
		  if (geoEntry != null){
		  	geoEntry.setContent(null);
		  }
		  responseObject = (((LocationParser)responseParser).getMessage());
        }
        break;
	case PROFILES__LIST_PROFILES:
	{
		DataStoreSingleEntry<DomainProfile> proEntry = (DataStoreSingleEntry<DomainProfile>) getCache(restCall.getDomain()).get(CacheKey.ACTIVE_PROFILE);
		if (proEntry != null){
			proEntry.setContent(null);
		}
		responseObject = (((ProfileParser)responseParser).getMessage());
	}
	break;
        case FOLDERS__GET_SUB_FOLDER_LIST:
        {
          DataStoreListEntry<Folder> foldersListEntry = (DataStoreListEntry<Folder>) getCache(restCall.getDomain()).get(CacheKey.FOLDERS);
          if(foldersListEntry != null){
            foldersListEntry.setContent(null);
          }
          responseObject = ((FolderParser)responseParser).getMessage();
        }
        break;
        
        case PASSWORD_CHANGE: {
          responseObject = (((PasswordChangeParser)responseParser).getMessage());
          
        }
	    break;
	    
        case PASSWORD_RETRIEVE: {
          responseObject = (((PasswordRetrieveParser)responseParser).getMessage());
          
        }
        break;

		// RECORD_MANAGEMENT__STORE_NAPTR also lands here, so a failed tel-link store leaves the
		// contact cache as it was.
		default: 
			
		}
		
		
		// The listener is removed only if its id is present. A missing id, such as the keyword
		// refresh sent after an edit, add or delete, is only logged in debug mode.
		String  requestId = request.getRequestId();
		if (mListenerMap.containsKey(requestId) ){
			ResponseListener listener = mListenerMap.remove(requestId);
			if (listener != null) {
				// The listener also receives the RestCall, which is what retryRequest and
				// retryRequest2 take to resend the same call.
				listener.onFailure(errorCode, responseObject, restCall);

				if(DEBUG_MODE) {
					StringBuilder sb = new StringBuilder();
					sb.append("onFailure RequestId: ");
					sb.append( request.getRequestId());
					sb.append(" listener ");
					sb.append( ( listener != null ? listener.hashCode() : "Listener is null"));
					sb.append(" method: ");
					sb.append(restCall.getRemoteMethod());
					
					AppLog.d(DataStore.class.getSimpleName(), sb.toString());
				}
			} else if( DEBUG_MODE ) {
				StringBuffer sb = new StringBuffer();
				sb.append("onFailure RequestId: ");
				sb.append( request.getRequestId());
				sb.append(" listener is null");
				sb.append(" method: ");
				sb.append(restCall.getRemoteMethod());
				
				AppLog.d(DataStore.class.getSimpleName(), sb.toString());
			}
		} else if( DEBUG_MODE ) {
			StringBuffer sb = new StringBuffer();
			sb.append("onFailure RequestId: ");
			sb.append( request.getRequestId());
			sb.append(" listener is not found");
			sb.append(" method: ");
			sb.append(restCall.getRemoteMethod());
			
			AppLog.d(DataStore.class.getSimpleName(), sb.toString());
		}
		
	}

  /**
   * Reads through the cache; the same as getContactListForced with isForced false.
   */
  public void getContactList(final ResponseListener listener) {
    getContactListForced(listener, false);
  }
  
  /**
   * A fresh cache answers synchronously with onSuccess and no onLoading. Otherwise a
   * RECORD_MANAGEMENT__GET_LIST is sent for the current domain, the listener is registered under
   * its id, and onLoading follows, so the list arrives later through onJsonOpSuccessful. The
   * success callback passes true after enable, disable and store replies to skip the cache.
   */
  public void getContactListForced(final ResponseListener listener, final boolean isForced) {
    DataStoreEntry entry = getCache().get(CacheKey.CONTACTS);
    if (entry != null && entry.isUpToDate() && !isForced) {
      DataStoreListEntry<Contact> contactListEntry = (DataStoreListEntry<Contact>) entry;
      listener.onSuccess(contactListEntry.getContent());
    } else{
      //Refresh Contacts
        String requestId = RestCallBuilder.buildAndSend(Method.RECORD_MANAGEMENT__GET_LIST,
              new RecordManagementGetListContentBuilder( 
                      TelnamesApp.getCurrentDomain(), 
                      -1,
                      true), 
              new ContactParser(), 
                      listener
                      );
      addRequestListener(listener, requestId);
      listener.onLoading();
    }
  }

  /**
   * Editing reuses the store call unchanged, so the video's existing api id is sent.
   */
  public void editDomainVideo(final ResponseListener aListener, final DomainVideo aDomainVideo) {
    storeDomainVideo(aListener, aDomainVideo);
  }

  /**
   * Sets the api id on the caller's object to 0 before storing, so the passed DomainVideo is
   * changed as a side effect. The reply reports the id from the server.
   */
  public void addDomainVideo(final ResponseListener aListener, DomainVideo aDomainVideo) {
	  aDomainVideo.setApiId(0);
	  storeDomainVideo(aListener, aDomainVideo);
  }

  /**
   * Sent as a generic record delete with a DomainVideoParser. Success reports a bare Object;
   * failure takes the message from that parser and also clears the contact cache.
   */
  public void removeDomainVideo(final ResponseListener aListener, final DomainVideo aDomainVideo) {
	  String requestId = RestCallBuilder.buildAndSend(Method.RECORD_MANAGEMENT__DELETE_RECORDS,
	              new RecordManagementDeleteRecordsContentBuilder( 
	              TelnamesApp.getCurrentDomain(), 
	              new Integer[]{Integer.valueOf(aDomainVideo.getApiId())}), 
	              new DomainVideoParser(), 
	              aListener
	              );
		addRequestListener(aListener, requestId);
		aListener.onLoading();
  }
  
  /**
   * The provider's string form is sent along with the url and api id, and the api id in the reply
   * is what the listener gets.
   */
  public void storeDomainVideo(final ResponseListener aListener, final DomainVideo aDomainVideo) {
	  DomainVideoRecordProvider.VideoProvider videoProvider = aDomainVideo.getVideoProvider();
	  String requestId = RestCallBuilder.buildAndSend(Method.DOMAIN_VIDEO__STORE,
              new DomainVideoStoreRecordContentBuilder(
              TelnamesApp.getCurrentDomain(), 
              aDomainVideo.getApiId(),
              aDomainVideo.getVideoUrl(),
              videoProvider.getVideoProvider()), 
              new DomainVideoParser(), 
              aListener
              );
	addRequestListener(aListener, requestId);
	aListener.onLoading();
  }

  public void getDomainVideo(final ResponseListener listener){
	  String requestId = RestCallBuilder.buildAndSend(Method.DOMAIN_VIDEO__GET,
      new GetDomainVideoContentBuilder(TelnamesApp.getCurrentDomain()), 
      new DomainVideoParser(), 
      listener
      );
	addRequestListener(listener, requestId);
	listener.onLoading();
  }  
  
  /**
   * Payments are not cached, so each call fetches from the server.
   */
  public void getTelnamesPayments(final ResponseListener listener) {
    String requestId = RestCallBuilder.buildAndSend(Method.PAYMENTS__GET,
        new GetTelnamesPaymentsContentBuilder(TelnamesApp.getCurrentDomain()), 
        new TelnamesPaymentsParser(), 
        listener
        );
      addRequestListener(listener, requestId);
      listener.onLoading();
  }

  /**
   * Writes the current domain onto the caller's payment object before building the content, so the
   * object passed in is changed.
   */
  public void storeTelnamesPayment(final ResponseListener aListener, final TelnamesPayment payment) {
	  payment.setDomainName(TelnamesApp.getCurrentDomain());
	  String requestId = RestCallBuilder.buildAndSend(Method.PAYMENTS__STORE,
              new TelnamesPaymentStoreContentBuilder(payment), 
              new TelnamesPaymentsParser(), 
              aListener
              );
	addRequestListener(aListener, requestId);
	aListener.onLoading();
  }

  /**
   * Uses the generic record-delete content with the PAYMENTS__DELETE method, so its replies are
   * handled by the payment cases, not the record-delete ones.
   */
  public void deleteTelnamesPayment(final ResponseListener listener, final TelnamesPayment telnamesPayment) {
	  String requestId = RestCallBuilder.buildAndSend(Method.PAYMENTS__DELETE,
	              new RecordManagementDeleteRecordsContentBuilder( 
		          TelnamesApp.getCurrentDomain(), 
		          new Integer[]{Integer.valueOf(telnamesPayment.getApiId())}), 
		          new TelnamesPaymentsParser(), 
		          listener
		          );
			addRequestListener(listener, requestId);
			listener.onLoading();
  }

  /**
   * apiIds carries the order to save. Success reports only a bare Object.
   */
  public void saveOrderTelnamesPayments(ResponseListener listener, Integer[] apiIds){
      String requestId = RestCallBuilder.buildAndSend(
              Method.PAYMENTS__ORDER,
              new TelnamesPaymentsOrderContentBuilder(TelnamesApp.getCurrentDomain(), apiIds), 
              new TelnamesPaymentsParser(), 
              listener);
      addRequestListener(listener, requestId);
      listener.onLoading();
    }
  
  public void removeDomainImage(final ResponseListener aListener, final DomainImage aDomainImage) {
	  String requestId = RestCallBuilder.buildAndSend(Method.RECORD_MANAGEMENT__DELETE_RECORDS,
	              new RecordManagementDeleteRecordsContentBuilder( 
	              TelnamesApp.getCurrentDomain(), 
	              new Integer[]{Integer.valueOf(aDomainImage.getApiId())}), 
	              new DomainImageParser(), 
	              aListener
	              );
		addRequestListener(aListener, requestId);
		aListener.onLoading();
  }
  
  /**
   * Offers are deleted through the generic record delete with a DomainImageParser. A failure
   * message therefore comes from that parser, and the contact cache is cleared as for any record
   * delete.
   */
  public void removeTelnamesOffer(final ResponseListener listener, final TelnamesOffer offer) {
	  String requestId = RestCallBuilder.buildAndSend(Method.RECORD_MANAGEMENT__DELETE_RECORDS,
	              new RecordManagementDeleteRecordsContentBuilder( 
	              TelnamesApp.getCurrentDomain(), 
	              new Integer[]{Integer.valueOf(offer.getApiId())}), 
	              new DomainImageParser(), 
	              listener
	              );
		addRequestListener(listener, requestId);
		listener.onLoading();
  }

  /**
   * Sends the image url and caption with the image's api id. The reply hands the DomainImageParser
   * itself to the listener.
   */
  public void storeDomainImage(final ResponseListener aListener, final DomainImage aDomainImage) {
	  String requestId = RestCallBuilder.buildAndSend(Method.IMAGE_GALLERY__STORE,
              new DomainImageStoreRecordContentBuilder(
              TelnamesApp.getCurrentDomain(), 
              aDomainImage.getApiId(),
              aDomainImage.getImageUrl(),
              aDomainImage.getCaption()), 
              new DomainImageParser(), 
              aListener
              );
	addRequestListener(aListener, requestId);
	aListener.onLoading();
  }
  
  /**
   * Uses the same IMAGE_GALLERY__STORE method as storeDomainImage, but through the content-builder
   * overload that adds DomainImage.DOMAIN_IMAGE_DISPLAY_ADVERT and the link url.
   */
  public void storeDomainAdvert(final ResponseListener aListener, final DomainImage aDomainImage) {
	  String requestId = RestCallBuilder.buildAndSend(Method.IMAGE_GALLERY__STORE,
              new DomainImageStoreRecordContentBuilder(
              TelnamesApp.getCurrentDomain(), 
              aDomainImage.getApiId(),
              DomainImage.DOMAIN_IMAGE_DISPLAY_ADVERT, 
              aDomainImage.getImageUrl(),
              aDomainImage.getCaption(),
              aDomainImage.getLinkUrl()), 
              new DomainImageParser(), 
              aListener
              );
	addRequestListener(aListener, requestId);
	aListener.onLoading();
  }
  
  public void getTelnamesOffer(final ResponseListener listener) {
    String requestId = RestCallBuilder.buildAndSend(Method.OFFER_MANAGEMENT__GET,
        new GetTelnamesOfferContentBuilder(TelnamesApp.getCurrentDomain()), 
        new TelnamesOffersParser(), 
        listener
        );
      addRequestListener(listener, requestId);
      listener.onLoading();
  }

  /**
   * Writes the current domain onto the caller's offer object before sending.
   */
  public void storeTelnamesOffer(final ResponseListener aListener, final TelnamesOffer item) {
	  item.setDomainName(TelnamesApp.getCurrentDomain());
	  String requestId = RestCallBuilder.buildAndSend(Method.OFFER_MANAGEMENT__STORE,
              new TelnamesOfferStoreRecordContentBuilder(item), 
              new TelnamesOffersParser(), 
              aListener
              );
	addRequestListener(aListener, requestId);
	aListener.onLoading();
  }
  
  /**
   * The request carries the current profile id as well as the domain.
   */
  public void getDomainImages(final ResponseListener listener) {
    String requestId = RestCallBuilder.buildAndSend(Method.IMAGE_GALLERY__GET,
            new GetDomainImageContentBuilder(
                    TelnamesApp.getCurrentDomain(),
                    TelnamesApp.getCurrentProfileId()), 
            new DomainImageParser(), 
            listener
            );
          addRequestListener(listener, requestId);
          listener.onLoading();
  }
  
  public void saveOrderDomainImages(ResponseListener listener, Integer[] apiIds){
    String requestId = RestCallBuilder.buildAndSend(
            Method.IMAGE_GALLERY__ORDER,
            new DomainImageOrderRecordsContentBuilder(TelnamesApp.getCurrentDomain(), apiIds), 
            new DomainImageParser(), 
            listener);
    addRequestListener(listener, requestId);
    listener.onLoading();
  }

  /**
   * Editing sends the contact with its current api id through storeContact.
   */
  public void editContact(final ResponseListener listener, final Contact contact) {
    storeContact(listener, contact);
  }
  
  /**
   * Forces api id 0 on the caller's contact, then follows the same store path as editContact.
   */
  public void addContact(final ResponseListener listener, final Contact contact) {
    contact.setApiId(0);
    storeContact(listener, contact);
  }

  /**
   * TEL_LINK contacts go through storeTelLink and the NAPTR store. Every other category goes
   * through RECORD_MANAGEMENT__STORE, built from the category's fields.
   */
  public void storeContact(final ResponseListener listener, Contact contact) {
		ContactRecordCategory.Type categoryType = contact.getCategory();
	    if (categoryType == ContactRecordCategory.Type.TEL_LINK) {
        	storeTelLink(listener, contact);
        	return;
        }
        // The location list holds the category location only when it is not empty, so the array
        // sent has zero or one element. For example, a category whose getLocation() returns ""
        // sends new String[0].
        ArrayList<String> locationArray = new ArrayList<String>();
        if( !categoryType.getLocation().equals( "") ) {
            locationArray.add(categoryType.getLocation());
        }
        // The service key is sent as a one-element array, and the other two arrays stay empty. The
        // reply does not reach the listener directly; instead the success case reloads the contact
        // list for it.
        String requestId = RestCallBuilder.buildAndSend(Method.RECORD_MANAGEMENT__STORE,
                new RecordManagementStoreRecordContentBuilder(
                        TelnamesApp.getCurrentDomain(), 
                        contact.getApiId(),
                        contact.getValue(),
                        "",
                        contact.getLongLabel(),
                        categoryType.getCategory(),
                        categoryType.getSubCategory(),
                        true,
                        new String[]{ categoryType.getServiceKey()},
                        new String[]{},
                        new String[]{},
                        locationArray.toArray( new String[ locationArray.size()]) 
                        ), 
                new ContactParser(), 
                listener
                );
              addRequestListener(listener, requestId);
              listener.onLoading();
    }
  
  /**
   * NAPTR stores use their own method and content builder. Success is answered with a forced
   * contact reload; failure has no case, so the listener gets a bare Object.
   */
  public void storeTelLink(final ResponseListener listener, final Contact contact) {
    String requestId = RestCallBuilder.buildAndSend(Method.RECORD_MANAGEMENT__STORE_NAPTR,
        new RecordManagementStoreNaptrContentBuilder( 
                TelnamesApp.getCurrentDomain(), 
                contact.getApiId(), 
                contact.getValue(), 
                true, 
                contact.getLongLabel(), 
                new String[]{}, 
                new String[]{}), 
        new ContactParser(), 
        listener
        );
      addRequestListener(listener, requestId);
      listener.onLoading();
  }

  /**
   * Sends the contact's api id as a one-element Integer array.
   */
  public void removeContact(final ResponseListener listener, final Contact contact) {
        JSONArray contactId = new JSONArray();
        contactId.put(contact.getApiId());
        
        String requestId = RestCallBuilder.buildAndSend(Method.RECORD_MANAGEMENT__DELETE_RECORDS,
                    new RecordManagementDeleteRecordsContentBuilder( 
                    TelnamesApp.getCurrentDomain(), 
                    new Integer[]{Integer.valueOf(contact.getApiId())}), 
                    new ContactParser(), 
                    listener
                    );
          addRequestListener(listener, requestId);
          listener.onLoading();
  }

  /**
   * isEnabled picks between the enable and disable methods. The contact id is sent as the second
   * array, with -1 as the first.
   */
  public void toggleEnableContact(final ResponseListener listener, final int contactId, final boolean isEnabled) {
    String requestId = RestCallBuilder.buildAndSend(isEnabled ? 
                Method.RECORD_MANAGEMENT__ENABLE_RECORDS : Method.RECORD_MANAGEMENT__DISABLE_RECORDS,
        new RecordManagementEnableDisableRecordContentBuilder(
                TelnamesApp.getCurrentDomain(), 
                new Integer[]{Integer.valueOf(-1)}, 
                new Integer[]{Integer.valueOf(contactId)}), 
        new ContactParser(), 
        listener
        );
      addRequestListener(listener, requestId);
      listener.onLoading();
  }

  /**
   * apiIds carries the order to save. Success reports a bare Object, failure the ContactParser
   * message.
   */
  public void saveOrderContacts(ResponseListener listener, Integer[] apiIds){
    String requestId = RestCallBuilder.buildAndSend(
            Method.RECORD_MANAGEMENT__ORDER_RECORDS,
            new RecordManagementOrderRecordsContentBuilder(TelnamesApp.getCurrentDomain(), apiIds), 
            new ContactParser(), 
            listener);
    addRequestListener(listener, requestId);
    listener.onLoading();
  }
  
  /**
   * noCache forces a fetch even when the cached name is fresh. Otherwise a fresh cache answers
   * synchronously without onLoading.
   */
  public void getDomainDisplayName(
	  final ResponseListener listener,
	  final boolean noCache
	) {
    DataStoreEntry entry = getCache().get(CacheKey.DOMAIN_DISPLAY_NAME);
    if (entry != null && entry.isUpToDate() && !noCache) {
		DataStoreSingleEntry<String> stringEntry = (DataStoreSingleEntry<String>) entry;
		listener.onSuccess(stringEntry.getContent());
	} else {
		//Refresh domain display name
		String requestId = RestCallBuilder.buildAndSend(Method.FOLDERS__GET_DISPLAY_STRING,
	          new GetDisplayStringContentBuilder(TelnamesApp.getCurrentDomain()), 
	          new DomainParser(), 
	          listener
			  );
		addRequestListener(listener, requestId);
		listener.onLoading();
	}
  }
  
  /**
   * The new name goes into the cache before the request is sent, so the success callback can
   * answer with it. The failure callback clears it again.
   */
  public void setDomainDisplayName(
	  final ResponseListener listener, 
	  final String domainDisplayName
	) {
	DataStoreEntry entry = getCache().get(CacheKey.DOMAIN_DISPLAY_NAME);
	DataStoreSingleEntry<String> stringEntry = (DataStoreSingleEntry<String>) entry;
	stringEntry.setContent(domainDisplayName);
	String requestId = RestCallBuilder.buildAndSend(Method.FOLDERS__SET_DISPLAY_STRING,
            	new SetDisplayStringContentBuilder(
            			TelnamesApp.getCurrentDomain(), 
            			domainDisplayName),
            	new DomainParser(), 
            	listener
				);
	addRequestListener(listener, requestId);
	listener.onLoading();
  }
  
  /**
   * Has no bypass flag. A fresh cache answers with the cached DomainDescription; otherwise
   * TEXT_HEADER__GET is sent for the current domain and profile.
   */
  public void getDomainDescription( final ResponseListener listener) {
	  DataStoreEntry entry = getCache().get(CacheKey.DESCRIPTION);
	  if (entry != null && entry.isUpToDate()) {
		  DataStoreSingleEntry<String> stringEntry = (DataStoreSingleEntry<String>) entry;
		  listener.onSuccess(stringEntry.getContent());
	  } else {
		  //Refresh domain description
		  String requestId =  RestCallBuilder.buildAndSend(Method.TEXT_HEADER__GET,
				  new GetTextHeaderContentBuilder(
						  TelnamesApp.getCurrentDomain(),
						  TelnamesApp.getCurrentProfileId()),
						  new ProfileTextHeaderParser(),
						  listener
						  );
		  addRequestListener(listener, requestId);
		  listener.onLoading();
	  }
  }
  
  /**
   * When a description is cached, its text is overwritten and its api id is copied onto the passed
   * object, so the store targets the cached record. For example, a cached id of 42 and a passed id
   * of 0 sends 42. With nothing cached, the passed object itself becomes the cached content.
   */
  public void setDomainDescription( final ResponseListener listener, final DomainDescription domainDescription) {
	 DataStoreEntry entry = getCache().get(CacheKey.DESCRIPTION);
	 DataStoreSingleEntry<DomainDescription> cacheDomainDesc = (DataStoreSingleEntry<DomainDescription>) entry;
	  
     if (cacheDomainDesc != null && cacheDomainDesc.getContent() != null) {
		 cacheDomainDesc.getContent().setDescription(domainDescription.getDiscription());
		 domainDescription.setApiId(cacheDomainDesc.getContent().getApiId());
	 } else {
		 cacheDomainDesc.setContent(domainDescription);
	 }
     
     String requestId = RestCallBuilder.buildAndSend(Method.TEXT_HEADER__STORE,
         new StoreTextHeaderContentBuilder(
                 TelnamesApp.getCurrentDomain(), 
                 domainDescription.getApiId(),
                 TelnamesApp.getCurrentProfileId(),
                 domainDescription.getDiscription()
                 ),
         new ProfileTextHeaderParser(), 
         listener
         );
       addRequestListener(listener, requestId);
       listener.onLoading();
  }
  
  /**
   * Deletes by the api id of the passed description. On success the cache is reset to an empty
   * DomainDescription.
   */
  public void deleteDomainDescription( final ResponseListener listener, final DomainDescription domainDescription) {
	   
    String requestId = RestCallBuilder.buildAndSend(Method.TEXT_HEADER__DELETE,
    		new DeleteTextHeaderContentBuilder(
    				TelnamesApp.getCurrentDomain(), 
            domainDescription.getApiId()
            ),
        new ProfileTextHeaderParser(), 
        listener		             
        );
      addRequestListener(listener, requestId);
      listener.onLoading();
	  
  }
  
  public void getProxyLoggingSettings(final ResponseListener listener) {
	  String requestId = RestCallBuilder.buildAndSend(Method.PROXY_LOGGING_SETTINGS__GET,
	  		new GetProxyLoggingSettingsContentBuilder(TelnamesApp.getCurrentDomain()),
			new GetProxyLoggingSettingsParser(),
			listener
			);
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }
  
  /**
   * The request is built for the current domain with the value passed as googleAnalyticsId, and
   * the reply's message goes to the listener.
   */
  public void changeProxyLoggingSettings( final ResponseListener listener, String domainName, String googleAnalyticsId){
      String requestId = RestCallBuilder.buildAndSend(Method.PROXY_LOGGING_SETTINGS__CHANGE,
              new ChangeProxyLoggingSettingsContentBuilder(
                      TelnamesApp.getCurrentDomain(),
                      googleAnalyticsId),
              new ChangeProxyLoggingSettingsParser(),
              listener
              );
      addRequestListener(listener, requestId);
      listener.onLoading();      
  }
  
  /**
   * All design requests target the current domain and share DesignBackgroundParser, except this
   * read, which uses DesignGetPropertiesParser.
   */
  public void getDesignProperties(final ResponseListener listener, String domainName) {
	  String requestId = RestCallBuilder.buildAndSend(Method.DESIGN_PROPERTIES__GET,
	  		new DesignGetPropertiesContentBuilder(TelnamesApp.getCurrentDomain()),
			new DesignGetPropertiesParser(),
			listener
			);
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }
  
  public void setBackgroundImage(final ResponseListener listener, String domainName, String backgroundImage) {
	  String requestId = RestCallBuilder.buildAndSend(Method.DESIGN_BACKGROUND_IMAGE__SET,
	                new DesignSetBackgroundImageContentBuilder(
	                TelnamesApp.getCurrentDomain(),
	                backgroundImage),
	        new DesignBackgroundParser(),
	        listener
	        );
	  addRequestListener(listener, requestId);
	  listener.onLoading();  
  }

  public void setHeaderBackgroundImage(final ResponseListener listener, String domainName, String backgroundImage) {
	  String requestId = RestCallBuilder.buildAndSend(Method.DESIGN_HEADER_BACKGROUND_IMAGE__SET,
	          new DesignSetHeaderBackgroundImageContentBuilder(
	                  TelnamesApp.getCurrentDomain(),
	                  backgroundImage),
			  new DesignBackgroundParser(),
			  listener
	  );
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }

  public void setHeaderCssStyle(final ResponseListener listener, String domainName, String cssStyle) {
	  String requestId = RestCallBuilder.buildAndSend(Method.DESIGN_CSS_STYLE__CHANGE,
	          new DesignSetCssStyleContentBuilder(
	                  TelnamesApp.getCurrentDomain(),
	                  cssStyle),
			  new DesignBackgroundParser(),
			  listener
	  );
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }

  public void deleteBackgroundImage(final ResponseListener listener, String domainName) {
	  String requestId = RestCallBuilder.buildAndSend(Method.DESIGN_BACKGROUND_IMAGE__DELETE,
	  		new DesignDeleteBackgroundImageContentBuilder(TelnamesApp.getCurrentDomain()),
			new DesignBackgroundParser(),
			listener
			);
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }

  /**
   * The colour type is passed to the content builder along with the colour string.
   */
  public void changeBackgroundColour(final ResponseListener listener, DesignColourType type, String domainName, String backgroundColour) {
	  String requestId = RestCallBuilder.buildAndSend(Method.DESIGN_COLOUR__CHANGE,
	          new DesignChangeBackgroundColourContentBuilder(
	                  TelnamesApp.getCurrentDomain(),
	                  backgroundColour,
					  type
	                  ),
			  new DesignBackgroundParser(),
			  listener
	  );
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }

    /**
     * Answers from a fresh cache without onLoading. Otherwise it fetches with
     * LOCATION_MANAGEMENT__GET, and the success callback caches the result.
     */
    public void getLocation(final ResponseListener listener) {
	DataStoreEntry entry = getCache().get(CacheKey.LOCATION);
	if (entry != null && entry.isUpToDate()) {
		DataStoreSingleEntry<RenterioLocation> locationEntry = (DataStoreSingleEntry<RenterioLocation>) entry;
		listener.onSuccess(locationEntry.getContent());
	} else {
		String requestId = RestCallBuilder.buildAndSend(Method.LOCATION_MANAGEMENT__GET,
                                                        new GetLocationContentBuilder(TelnamesApp.getCurrentDomain()),
							new LocationParser(),
							listener
							);
		addRequestListener(listener, requestId);
		listener.onLoading();
	}
  }
  
  /**
   * The request carries the location's api id plus the latitude and longitude of its inner
   * location.
   */
  public void saveLocation(final ResponseListener listener, final RenterioLocation location) {
     DataStoreEntry entry = getCache().get(CacheKey.LOCATION);
     if (entry == null){
    	 new DataStoreSingleEntry<RenterioLocation>();
    	 ((DataStoreSingleEntry<RenterioLocation>)entry).setContent(null);
     }
     else{
    	 // Clearing the cached location before sending means the store success case finds no
    	 // cached object unless another reply refilled it, and so it answers through getLocation.
    	 DataStoreSingleEntry<RenterioLocation> cacheEntry = ((DataStoreSingleEntry<RenterioLocation>)entry);
    	 cacheEntry.setContent(null);
     }
	
     String requestId = RestCallBuilder.buildAndSend(Method.LOCATION_MANAGEMENT__STORE,
   			new LocationStoreContentBuilder(
                                                        TelnamesApp.getCurrentDomain(), 
                                                        location.getApiId(),
                                                        location.getLocation().getLatitude(),
                                                        location.getLocation().getLongitude()
                        ),
                                            new LocationParser(),
                                            listener
                                            );
	addRequestListener(listener, requestId);
	listener.onLoading();
  }

  /**
   * Cached content is cleared before sending. A successful delete then leaves an empty
   * RenterioLocation in the cache.
   */
  public void deleteLocation(final ResponseListener listener, final RenterioLocation location) {
     DataStoreEntry entry = getCache().get(CacheKey.LOCATION);
     if (entry != null){
    	 ((DataStoreSingleEntry<RenterioLocation>)entry).setContent(null);    	 
     }
	
     String requestId = RestCallBuilder.buildAndSend(Method.LOCATION_MANAGEMENT__DELETE,
   	            new DeleteLocationContentBuilder(
                                TelnamesApp.getCurrentDomain(), 
                                location.getApiId()
   	                            ),
                            new LocationParser(),
                            listener
         );
	addRequestListener(listener, requestId);
	listener.onLoading();
  }
  
  
  /**
   * Served from a fresh ACTIVE_PROFILE entry; otherwise fetched with PROFILES__LIST_PROFILES,
   * whose success case caches the active profile.
   */
  public void getActiveProfile(final ResponseListener listener) {
	DataStoreEntry entry = getCache().get(CacheKey.ACTIVE_PROFILE);
	if (entry != null && entry.isUpToDate()) {
		DataStoreSingleEntry<DomainProfile> profileEntry = (DataStoreSingleEntry<DomainProfile>) entry;
		listener.onSuccess(profileEntry.getContent());
	} else {
		String requestId = RestCallBuilder.buildAndSend(Method.PROFILES__LIST_PROFILES,
	          new ListProfilesContentBuilder(TelnamesApp.getCurrentDomain()), 
	          new ProfileParser(), 
	          listener
			  );
		addRequestListener(listener, requestId);
		listener.onLoading();
	}
  }

  /**
   * From a fresh KEYWORDS cache the listener gets a one-element list holding the postal address
   * keyword or a placeholder. Otherwise all keywords are fetched and BUSINESS_POSTAL_ADDRESS is
   * parked under the request id, so the success case builds the same one-element list.
   */
  public void getBusinessAddress(final ResponseListener listener, final boolean noCache) {
	  DataStoreEntry entry = getCache().get(CacheKey.KEYWORDS);
	if (entry != null && entry.isUpToDate() && !noCache) {
		DataStoreSingleEntry<PrimaryKeyword[]> keywordEntry = (DataStoreSingleEntry<PrimaryKeyword[]>) entry;
		PrimaryKeyword[] keywords = keywordEntry.getContent();
		List<PrimaryKeyword> requestedKeywordValues = new ArrayList<PrimaryKeyword>();
		requestedKeywordValues.add(findKeyword(keywords, KeywordField.BUSINESS_POSTAL_ADDRESS));
		listener.onSuccess(requestedKeywordValues);
	} else {
		String requestId = requestGetKeywords(listener);
		addRequestListener(listener, requestId);
	    List<KeywordField> keywordList = new ArrayList<KeywordField>();
		keywordList.add(KeywordField.BUSINESS_POSTAL_ADDRESS);
	    // Parked after buildAndSend returns, because the request id is only known then.
	    mRequestedKeywords.put(requestId, keywordList);
		listener.onLoading();
	}
  }
  
  /**
   * Needs the KEYWORDS entry to hold an array, since findKeyword iterates it. The cached keyword
   * gets the new value in place and the new keyword takes its id, so the edit targets the existing
   * record. When no address is cached, the placeholder's id is used.
   */
  public void saveBusinessAddress(final ResponseListener listener, final BusinessAddress address) {
	DataStoreSingleEntry<PrimaryKeyword[]> entry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache().get(CacheKey.KEYWORDS);
	PrimaryKeyword[] keywords = entry.getContent();
	PrimaryKeyword oldKeyword = findKeyword(keywords, KeywordField.BUSINESS_POSTAL_ADDRESS);
	PrimaryKeyword newKeyword = BusinessAddressHelper.createFrom(address);
	newKeyword.setValue(address.getTitle());
	oldKeyword.setValue(newKeyword.getValue());
	newKeyword.setId(oldKeyword.getId());
	String requestId = requestEditKeyword(newKeyword, listener);
	addRequestListener(listener, requestId);
	listener.onLoading();
  }
  
  /**
   * Builds the keyword from the address, with the title as its value, and sends it as an add. The
   * cache is updated only by the keyword refresh that follows success.
   */
  public void addBusinessAddress(final ResponseListener listener, final BusinessAddress address) {
	DataStoreSingleEntry<PrimaryKeyword[]> entry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache().get(CacheKey.KEYWORDS);
	PrimaryKeyword oldKeyword = null;
	if( entry != null && entry.getContent() != null ) {
		PrimaryKeyword[] keywords = entry.getContent();
		oldKeyword = findKeyword(keywords, KeywordField.BUSINESS_POSTAL_ADDRESS);									
	}
	PrimaryKeyword newKeyword = BusinessAddressHelper.createFrom(address);
	newKeyword.setValue(address.getTitle());
	String requestId = requestAddKeyword(newKeyword, listener);
	addRequestListener(listener, requestId);
	listener.onLoading();
  }
  
  /**
   * Deletes by the id of the cached postal address keyword, so the keyword array must be loaded
   * first.
   */
  public void deleteBusinessAddress(final ResponseListener listener) {
	DataStoreSingleEntry<PrimaryKeyword[]> entry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache().get(CacheKey.KEYWORDS);
	PrimaryKeyword[] keywords = entry.getContent();
	PrimaryKeyword oldKeyword = findKeyword(keywords, KeywordField.BUSINESS_POSTAL_ADDRESS);
    String requestId = RestCallBuilder.buildAndSend(Method.KEYWORD_MANAGEMENT__DELETE,
   			new KeywordDeleteContentBuilder(
                                TelnamesApp.getCurrentDomain(),
   				oldKeyword.getId()),
                            new KeywordParser(),
                            listener
                                                    );
	addRequestListener(listener, requestId);
	listener.onLoading();
  }

  
  /**
   * Logos go through the generic record delete with a ContactParser.
   */
  public void deleteDomainLogo(final ResponseListener listener, int aImageApiId) {
	String requestId = RestCallBuilder.buildAndSend(Method.RECORD_MANAGEMENT__DELETE_RECORDS,
                new RecordManagementDeleteRecordsContentBuilder( 
                TelnamesApp.getCurrentDomain(), 
                new Integer[]{Integer.valueOf(aImageApiId)}), 
                new ContactParser(), 
                listener
                );
	addRequestListener(listener, requestId);
	listener.onLoading();
  }
  
  /**
   * In debug mode the listener's hashCode is logged, which ties these lines to the matching lines
   * written by the two callbacks.
   */
  private void addRequestListener(ResponseListener listener, String requestId) {
	if (DEBUG_MODE) AppLog.d(DataStore.class.getSimpleName(), "addRequestListener RequestId: " + requestId + " listener " + listener.hashCode());
	mListenerMap.put(requestId, listener);
   }

  /**
   * Looks up the cached CUSTOM or FREE_TEXT keyword with the same api id. The lookup returns a
   * placeholder rather than null when nothing matches, so with a cached array the new keyword
   * always takes an id from it: the real id when found, the placeholder's otherwise. The cached
   * keyword's value and display text are updated in place.
   */
  public void saveMoreInformation(final ResponseListener listener, final MoreInformation mInfo) {
      
      DataStoreSingleEntry<PrimaryKeyword[]> entry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache().get(CacheKey.KEYWORDS);
      PrimaryKeyword oldKeyword = null;
      PrimaryKeyword newKeyword = MoreInformationHelper.createFrom(mInfo);
      if (entry != null){
    	  PrimaryKeyword[] keywords = entry.getContent();
    	  oldKeyword = findMoreInformationKeyword(keywords, mInfo.getApiId());
      }
      if (oldKeyword != null){
    	  oldKeyword.setValue(newKeyword.getValue());
    	  oldKeyword.setCustomFieldDisplayText(newKeyword.getCustomFieldDisplayText());
    	  newKeyword.setId(oldKeyword.getId());
      }
      
      String requestId = requestEditKeyword(newKeyword, listener);
      addRequestListener(listener, requestId);
      listener.onLoading();
  }

  /**
   * Sends the keyword built from the information as it is; its id is whatever
   * MoreInformationHelper.createFrom gave it.
   */
  public void addMoreInformation(final ResponseListener listener, final MoreInformation mInfo) {
      
      PrimaryKeyword newKeyword;
      newKeyword = MoreInformationHelper.createFrom(mInfo);      
      String requestId = requestAddKeyword(newKeyword, listener);
      addRequestListener(listener, requestId);
      listener.onLoading();
  }
  
  /**
   * Deletes by the information's api id directly, without looking at the cache.
   */
  public void deleteMoreInformation(final ResponseListener listener, final MoreInformation mInfo) {

   String requestId = RestCallBuilder.buildAndSend(Method.KEYWORD_MANAGEMENT__DELETE,
         new KeywordDeleteContentBuilder(
                                   TelnamesApp.getCurrentDomain(),
                                   mInfo.getApiId()), 
                               new KeywordParser(),
                               listener
                               );
  addRequestListener(listener, requestId);
  listener.onLoading();
  }

  /**
   * Unlike the noCache flags elsewhere, cache set to true means the cache may be used. The result
   * is the list of CUSTOM and FREE_TEXT keywords, taken from the cache or, on a fresh fetch, built
   * from the parked CUSTOM field.
   */
  public void getMoreInformation(final ResponseListener listener, boolean cache) {
      DataStoreEntry entry = getCache().get(CacheKey.KEYWORDS);
      if (cache && entry != null && entry.isUpToDate()) {
          @SuppressWarnings("unchecked")
          DataStoreSingleEntry<PrimaryKeyword[]> keywordEntry = (DataStoreSingleEntry<PrimaryKeyword[]>) entry;
          PrimaryKeyword[] keywords= keywordEntry.getContent();
          List<PrimaryKeyword> requestedKeywordValues = new ArrayList<PrimaryKeyword>();
          requestedKeywordValues.addAll(findMoreInformationKeyword(keywords));
          listener.onSuccess(requestedKeywordValues);
      } else {
          String requestId = requestGetKeywords(listener);
          addRequestListener(listener, requestId);
          List<KeywordField> keywordList = new ArrayList<KeywordField>();
          keywordList.add(KeywordField.CUSTOM);
          mRequestedKeywords.put(requestId, keywordList);
          listener.onLoading();
      }
  }
 
  
  /**
   * The bound fields are copied into a CopyOnWriteArrayList that serves both for the cached answer
   * and as the parked field list. The reply therefore lists one keyword per bound field in the
   * helper's order, placeholders included.
   */
  public void getBusinessProfile(final ResponseListener listener, final boolean noCache) {
	List<KeywordField> keywordList = new CopyOnWriteArrayList<KeywordField>(BusinessProfileHelper.getBoundKeywords());
	DataStoreEntry entry = getCache().get(CacheKey.KEYWORDS);
	if (entry != null && entry.isUpToDate() && !noCache) {
		DataStoreSingleEntry<PrimaryKeyword[]> keywordEntry = (DataStoreSingleEntry<PrimaryKeyword[]>) entry;
		PrimaryKeyword[] keywords= keywordEntry.getContent();
		List<PrimaryKeyword> requestedKeywordValues = new ArrayList<PrimaryKeyword>();
	    for (KeywordField field : keywordList) {
	    	requestedKeywordValues.add(findKeyword(keywords, field));
		}
		listener.onSuccess(requestedKeywordValues);
	} else {
		String requestId = requestGetKeywords(listener);
		addRequestListener(listener, requestId);
		mRequestedKeywords.put(requestId, keywordList);
		listener.onLoading();
	}
  }
  
  
  public void getDomainImageByURL(final ResponseListener listener, final String url) {
	getDomainImageByURL(listener, url, false);
  }

  /**
   * Downloads outside the request map: no request id is registered and no onLoading is sent.
   * Success passes the response on. Any failure reaches the caller as onFailure(null), after
   * BasicResponseListener's own handling; isCache is passed through to ImageDownloadTask.
   */
  public void getDomainImageByURL(final ResponseListener listener, final String url, boolean isCache) {

   BasicResponseListener downloadListener = new BasicResponseListener() {
   
	@Override
	public void onSuccess(Object response) {
		listener.onSuccess(response);
   	}
	@Override
	public boolean onFailure(int errorCode, Object errorObject) {
		super.onFailure(errorCode, errorObject);
		listener.onFailure(null);
		return true;
   	}
	};
	ImageDownloadTask downloadTask = new ImageDownloadTask(downloadListener, url, isCache);
   downloadTask.run();
  }

   /**
    * Calls onLoading first, then runs the gallery download with the same success and failure
    * forwarding as getDomainImageByURL.
    */
   public void getTelnamesGalleryByURL(final ResponseListener listener, final String url) {
  	 listener.onLoading();
  	 
  	 BasicResponseListener downloadListener = new BasicResponseListener() {

		@Override
		public void onSuccess(Object response) {
			listener.onSuccess(response);
		}
		@Override
		public boolean onFailure(int errorCode, Object errorObject) {
			super.onFailure(errorCode, errorObject);
			listener.onFailure(null);
			return true;
		}
    };
    TelnamesGallaryDownloadTask telnamesGallaryDownloadTask = new TelnamesGallaryDownloadTask(downloadListener, url);
    telnamesGallaryDownloadTask.run();
  }
  
	/**
	 * The PROFILE_IMAGE entry is not keyed by url, so while it is fresh the cached bitmap is
	 * returned whatever url is passed. A download stores the bitmap in the cache before forwarding
	 * it. Only onSuccess is overridden, so a failed download does not call the caller's listener.
	 */
	public void getProfileImage(final ResponseListener listener, final String url){
		DataStoreEntry entry = getCache().get(CacheKey.PROFILE_IMAGE);
		final DataStoreSingleEntry<Bitmap> bitmapEntry = (DataStoreSingleEntry<Bitmap>) entry;
		if (entry != null && entry.isUpToDate()) {
			listener.onSuccess(bitmapEntry.getContent());
		}
		else{
			BasicResponseListener downloadListener = new BasicResponseListener(){
				@Override
				public void onSuccess(Object response){
					bitmapEntry.setContent((Bitmap)response);
					listener.onSuccess(response);
				}
			};
			ImageDownloadTask downloadTask = new ImageDownloadTask(downloadListener, url);
			downloadTask.run();
		}
	}
  
  /**
   * The id is 0 when no keyword array is cached, the cached field's id when the field is present,
   * and the placeholder's id when it is missing. The value is sent as an edit in every case.
   */
  public void saveBusinessProfileEntry(ResponseListener listener, KeywordField businessField, String fieldValue) {
	DataStoreSingleEntry<PrimaryKeyword[]> entry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache().get(CacheKey.KEYWORDS);
	int id = 0;
	if( entry != null && entry.getContent() != null ) {
		PrimaryKeyword[] keywords = entry.getContent();
		PrimaryKeyword oldKeyword = findKeyword(keywords, businessField);
		id = oldKeyword.getId();
	}
	PrimaryKeyword newKeyword = new PrimaryKeyword(id, businessField, fieldValue, null);
	String requestId = requestEditKeyword(newKeyword, listener);
	addRequestListener(listener, requestId);
	listener.onLoading();
  }
  
  /**
   * New entries go out as an add with id 0.
   */
  public void addBusinessProfileEntry(ResponseListener listener, KeywordField businessField, String fieldValue) {
	PrimaryKeyword newKeyword = new PrimaryKeyword(0, businessField, fieldValue, null);
	String requestId = requestAddKeyword(newKeyword, listener);
	addRequestListener(listener, requestId);
	listener.onLoading();
  }
  
  /**
   * Needs the keyword array cached, since the id to delete comes from findKeyword.
   */
  public void deleteBusinessProfileEntry(ResponseListener listener, KeywordField businessField) {
	DataStoreSingleEntry<PrimaryKeyword[]> entry = (DataStoreSingleEntry<PrimaryKeyword[]>) getCache().get(CacheKey.KEYWORDS);
	PrimaryKeyword[] keywords = entry.getContent();
	PrimaryKeyword oldKeyword = findKeyword(keywords, businessField);
	String requestId = RestCallBuilder.buildAndSend(Method.KEYWORD_MANAGEMENT__DELETE,
				new KeywordDeleteContentBuilder(
                                TelnamesApp.getCurrentDomain(),
				oldKeyword.getId()),
                            new KeywordParser(),
                            listener
                                                    );
	addRequestListener(listener, requestId);
	listener.onLoading();
  }
  
  /**
   * Returns the first keyword whose field matches, else a new PrimaryKeyword for that field that
   * is not added to the array. Example: with entries CUSTOM id 5 and BUSINESS_POSTAL_ADDRESS id 9,
   * asking for BUSINESS_POSTAL_ADDRESS returns the id 9 object itself, so changes to it change the
   * cache.
   */
  private PrimaryKeyword findKeyword(PrimaryKeyword[] keywordArray, KeywordField field) {
	PrimaryKeyword keyword = new PrimaryKeyword(field);
	for (PrimaryKeyword k : keywordArray) {
		if (k.getField() == field) {
			keyword = k;
			break;
		}
	}
	return keyword;
  }
  
  /**
   * Collects CUSTOM and FREE_TEXT keywords in array order. An array with neither yields an empty
   * list.
   */
  private ArrayList<PrimaryKeyword> findMoreInformationKeyword(PrimaryKeyword[] keywordArray) {
      ArrayList<PrimaryKeyword> keyworks = new ArrayList<PrimaryKeyword>();
      for (PrimaryKeyword k : keywordArray) {
          if ((k.getField() == KeywordField.CUSTOM) || (k.getField() == KeywordField.FREE_TEXT)) {
              keyworks.add(k);
          }
      }
      return keyworks;
    }

  /**
   * Returns the first CUSTOM or FREE_TEXT keyword with the given id, else a new CUSTOM
   * placeholder, so callers never get null. Example: an id of 7 that matches a FREE_TEXT entry
   * returns that entry.
   */
  private PrimaryKeyword findMoreInformationKeyword(PrimaryKeyword[] keywordArray, int id) {
      PrimaryKeyword keyword = new PrimaryKeyword(KeywordField.CUSTOM);
      for (PrimaryKeyword k : keywordArray) {
          if ((k.getField() == KeywordField.CUSTOM) && (k.getId() == id)) {
              keyword = k;
              break;
          } else if((k.getField() == KeywordField.FREE_TEXT) && (k.getId() == id)) {
              PrimaryKeyword key2 = new PrimaryKeyword(KeywordField.FREE_TEXT);
              keyword = k;
              break;
          }
      }
      return keyword;
    }
  
  /**
   * Only builds and sends the request. Registering the listener is left to the caller, and the
   * refresh sent from the success callback does not register one.
   */
  private String requestGetKeywords(ResponseListener listener) {
	  return RestCallBuilder.buildAndSend(Method.KEYWORD_MANAGEMENT__GET,
              new KeywordGetContentBuilder(TelnamesApp.getCurrentDomain()), 
              new KeywordParser(), 
              listener
              );
  }
  
  /**
   * Edit and add share this shape. Both trigger a keyword refresh on success and invalidate the
   * cached keywords on failure.
   */
  private String requestEditKeyword(PrimaryKeyword keyword, ResponseListener listener) {
	  return RestCallBuilder.buildAndSend(Method.KEYWORD_MANAGEMENT__EDIT,
              new KeywordEditContentBuilder(TelnamesApp.getCurrentDomain(), keyword), 
              new KeywordParser(), 
              listener
              );
  }
  
  private String requestAddKeyword(PrimaryKeyword keyword, ResponseListener listener) {
	  return RestCallBuilder.buildAndSend(Method.KEYWORD_MANAGEMENT__ADD,
              new KeywordAddContentBuilder(TelnamesApp.getCurrentDomain(), keyword), 
              new KeywordParser(), 
              listener
              );
  }
  
  /**
   * A null listener, as for an unregistered request, is skipped without a call.
   */
  private void sendSuccessMessage(ResponseListener listener, Object responseObject) {
      if (listener != null) {
          listener.onSuccess(responseObject);
      }
  }
  

  /**
   * Lists the sub-folders of the given folder rather than of the current domain, and passes
   * aRecursive through to the content builder.
   */
  public void requestListSubFolders(ResponseListener listener, String aFolder, boolean aRecursive) {
	  String requestId = RestCallBuilder.buildAndSend(Method.FOLDERS__GET_SUB_FOLDER_LIST,
			  new GetSubFolderListContentBuilder(aFolder, aRecursive), 
			  new FolderParser(), 
			  listener
			  );
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }

  /**
   * Drops the whole cache map stored under that name. The next getCache for it rebuilds
   * invalidated entries.
   */
  public void deleteFolder(String name) {
      mDomainsDataEntries.remove(name);
  }

  /**
   * resend returns a new request id, and the call's own listener is registered under it and told
   * onLoading. A call without a listener is resent with no listener waiting.
   */
  public void retryRequest(RestCall aRestCall){
	String requestId = RestCallBuilder.resend(aRestCall);
  	if (aRestCall.getListener() != null){
  		addRequestListener(aRestCall.getListener(), requestId);
  		aRestCall.getListener().onLoading();
  	}
  }
  
  /**
   * The same as retryRequest, except that the listener is put into the map directly, so no debug
   * line is logged.
   */
  public void retryRequest2(RestCall aRestCall){
	String requestId = RestCallBuilder.resend(aRestCall);
  	if (aRestCall.getListener() != null){
  		mListenerMap.put(requestId, aRestCall.getListener());
  		aRestCall.getListener().onLoading();
  	}
  }
  
  /**
   * Login and logout requests are not tied to a domain cache, and their replies only pass the
   * parser's message on.
   */
  public void logoutRequest(ResponseListener listener){
	  String requestId = RestCallBuilder.buildAndSend(Method.LOGIN__LOGOUT,
              new LogoutContentBuilder(), 
              new LogoutParser(), 
              listener
              );
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }

  public void loginRequest(ResponseListener listener, String username, String password){
	  String requestId = RestCallBuilder.buildAndSend(Method.LOGIN__LOGIN,
              new LoginContentBuilder(username, password), 
              new LoginParser(), 
              listener
              );
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }
  
  /**
   * Password change and retrieval report the parser's message on both success and failure.
   */
  public void changePasswordRequest(ResponseListener listener, String password) {
	  String requestId = RestCallBuilder.buildAndSend(Method.PASSWORD_CHANGE,
              new PasswordChangeContentBuilder(password), 
              new PasswordChangeParser(), 
              listener
              );
	  addRequestListener(listener, requestId);
	  listener.onLoading();
  }
  
  public void retrievePasswordRequest(ResponseListener listener, String email) {
      String requestId = RestCallBuilder.buildAndSend(Method.PASSWORD_RETRIEVE,
              new PasswordRetrieveContentBuilder(email), 
              new PasswordRetrieveParser(), 
              listener
              );
      addRequestListener(listener, requestId);
      listener.onLoading();
  }
  
}
