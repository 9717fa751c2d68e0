/*
 * Models a primary keyword: an id, a field, a value, optional secondary keywords for grouped
 * sub-fields, and a display text used by custom fields. It can be built blank from a field, from
 * full values, or as a custom keyword, and it travels through a Parcel. toJSONArray turns it into
 * a flat list of key/value objects, with the primary first and then the secondaries.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renterio.telnames.http.method.handler.KeywordFieldConverter;
import com.renterio.telnames.utils.JsonConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrimaryKeyword implements Parcelable, JsonConverter
{
    private int mId;
    private KeywordField mField;
    private SecondaryKeyword[] mSecondaryKeywords;
    private String mValue;
    private String mCustomFieldDisplayText;

    public int getId()
    {
        return mId;
    }

    public void setId(int aId)
    {
        this.mId = aId;
    }

    public KeywordField getField()
    {
        return mField;
    }

    public void setField(KeywordField aField)
    {
        this.mField = aField;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(String aValue)
    {
        mValue = aValue;
    }

    public void setCustomFieldDisplayText(String aValue)
    {
        mCustomFieldDisplayText = aValue;
    }

    public String getCustomFieldDisplayText()
    {
        return mCustomFieldDisplayText;
    }

    public SecondaryKeyword[] getSecondaryKeywords()
    {
        return mSecondaryKeywords;
    }

    public void setSecondaryKeywords(SecondaryKeyword[] aSecondaryKeywords)
    {
        mSecondaryKeywords = aSecondaryKeywords;
    }

    /**
     * Creates one blank SecondaryKeyword for each secondary field of aField, in the enum's order.
     * For example, NAME_LABEL gets four entries from SALUTATION to NICK_NAME, each with id 0 and
     * value "".
     */
    public PrimaryKeyword(KeywordField aField)
    {
        assert aField != KeywordField.CUSTOM;

        mId = 0;
        mField = aField;
        mValue = "";

        KeywordField[] secondaryFields = aField.secondaries();
        mSecondaryKeywords = new SecondaryKeyword[secondaryFields.length];

        for(int i = 0; i < secondaryFields.length; ++i)
            mSecondaryKeywords[i] = new SecondaryKeyword(secondaryFields[i]);

        mCustomFieldDisplayText = null;
    }

    public PrimaryKeyword(int aId, KeywordField aField, String aValue, SecondaryKeyword[] aSecondaryKeywords)
    {
        assert aField != KeywordField.CUSTOM;

        mId = aId;
        mField = aField;
        mValue = aValue;
        mSecondaryKeywords = aSecondaryKeywords;
        mCustomFieldDisplayText = null;
    }

    /**
     * Custom keywords get an empty secondaries array instead of null, so getSecondaryKeywords
     * returns a zero-length array for them.
     */
    public PrimaryKeyword(int aId, String aCustomFieldDisplayText, String aValue)
    {
        assert aCustomFieldDisplayText != null;

        mId = aId;
        mField = KeywordField.CUSTOM;
        mValue = aValue;
        mCustomFieldDisplayText = aCustomFieldDisplayText;
        mSecondaryKeywords = new SecondaryKeyword[0];
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aOut, int aFlags)
    {
        aOut.writeInt(mId);
        // The field is stored by enum name and restored with valueOf. A name that KeywordField
        // does not know makes reading throw IllegalArgumentException.
        aOut.writeString(mField.name());
        aOut.writeString(mValue);
        // writeTypedArray writes a null array as a marker that createTypedArray reads back as
        // null, which is why toJSONArray checks for null secondaries.
        aOut.writeTypedArray(mSecondaryKeywords, aFlags);
        aOut.writeString(mCustomFieldDisplayText);
    }

    public static final Parcelable.Creator<PrimaryKeyword> CREATOR = new Parcelable.Creator<PrimaryKeyword>()
    {
        public PrimaryKeyword createFromParcel(Parcel aIn)
        {
            return new PrimaryKeyword(aIn);
        }

        public PrimaryKeyword[] newArray(int aSize)
        {
            return new PrimaryKeyword[aSize];
        }
    };

    /**
     * Reads the fields in the exact order writeToParcel wrote them.
     */
    private PrimaryKeyword(Parcel aIn)
    {
        mId = aIn.readInt();
        mField = KeywordField.valueOf(aIn.readString());
        mValue = aIn.readString();
        mSecondaryKeywords = aIn.createTypedArray(SecondaryKeyword.CREATOR);
        mCustomFieldDisplayText = aIn.readString();
    }

    @Override
    public JSONArray toJSONArray() {
        String pKey;
        JSONArray jsonArray = new JSONArray();
        try
        {
            JSONObject jsonKeyword = new JSONObject();
            pKey = KeywordFieldConverter.fieldToStr(getField());
            // When the converter yields no key for the field and a display text is set, the
            // display text becomes the key instead.
            if((TextUtils.isEmpty(pKey)) && !TextUtils.isEmpty(mCustomFieldDisplayText))
                pKey = mCustomFieldDisplayText;
            jsonKeyword.put("key", pKey);
            jsonKeyword.put("value", mValue);
            jsonArray.put(jsonKeyword);
            if (mSecondaryKeywords != null)
                for (SecondaryKeyword keyword : mSecondaryKeywords)
                {
                    // Only a null value skips a secondary, and empty strings are still emitted.
                    // For NAME_LABEL with secondary values "", "Ann", null and "", the result
                    // holds four objects: the primary and three secondaries.
                    if (keyword.getValue() != null)
                    {
                        JSONObject jsonSecondary = new JSONObject();
                        String key = KeywordFieldConverter.fieldToStr(keyword.getField());
                        jsonSecondary.put("key", key);
                        jsonSecondary.put("value", keyword.getValue());
                        jsonArray.put(jsonSecondary);
                    }
                }
        }
        catch (JSONException e)
        {
            // Any JSONException discards the partial output and returns an empty array instead of
            // throwing.
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }
}
