package com.renterio.telnames.http.experimental.builder.content;

import com.renterio.telnames.model.DesignColourType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DesignChangeBackgroundColourContentBuilder implementation of content builder
 * which builds the request to change the background colour of the desktop
 * website 
 * 
 * 
 */
public class DesignChangeBackgroundColourContentBuilder extends JsonRequestContentBuilder {

    /** domain entered by user */
    private final String mDomainName;

    /** background colour */
    private String mColour4;

    /** colour 2, always empty */
    private final String mColour2;

    /** colour 1, always empty */
    private final String mColour1;

    /** icon colour */
    private String mColour3;

    /**
     * Constructs a new <code>DesignChangeBackgroundColourContentBuilder</code>
     * 
     * @param aDomainName user entered domain name
     * @param aHex the hex value of the colour
     * @param aType the type of colour
     */
    public DesignChangeBackgroundColourContentBuilder(String aDomainName, String aHex,
                                                      DesignColourType aType) {
        mColour2 = ""; 
        mColour1 = "";
        
        mDomainName = aDomainName;
        
        // Each instance sets only one colour and leaves the other null. Any other type leaves both
        // null, and a null type throws NullPointerException from the switch.
        switch (aType) {
        case DESIGN_BACKGROUND_COLOUR:
            mColour4 = aHex;
            break;
        case DESIGN_ICON_COLOUR:
            mColour3 = aHex;
            break;
        default:
            //ignore
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);
        // Null colours are left out of the request, because org.json put removes the key for a
        // null value. colour1 and colour2 are always sent as empty strings.
        request.put("colour4", mColour4);
        request.put("colour3", mColour3); 
        request.put("colour2", mColour2);
        request.put("colour1", mColour1);

        aJsonObject.put("request", request);
        
        return aJsonObject;

    }

}
