/*
 * Models one sub-field value of a primary keyword: an id, the KeywordField it fills, and its text.
 * It is parcelled either on its own or inside PrimaryKeyword's typed array.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SecondaryKeyword implements Parcelable
{
    private int mId;
    private KeywordField mField;
    private String mValue;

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

    /**
     * Returns the CREATOR field, for callers that need the creator through a method.
     */
    public static Parcelable.Creator<SecondaryKeyword> getCreator()
    {
        return CREATOR;
    }

    /**
     * Blank entries start with id 0 and an empty value rather than null, so
     * PrimaryKeyword.toJSONArray still emits them.
     */
    public SecondaryKeyword(KeywordField aField)
    {
        mId = 0;
        mField = aField;
        mValue = "";
    }

    public SecondaryKeyword(int aId, KeywordField aField, String aValue)
    {
        mId = aId;
        mField = aField;
        mValue = aValue;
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
        // The field is stored by enum name and rebuilt with valueOf in the Parcel constructor.
        // Both sides must keep the id, field, value order.
        aOut.writeString(mField.name());
        aOut.writeString(mValue);
    }

    public static final Parcelable.Creator<SecondaryKeyword> CREATOR = new Parcelable.Creator<SecondaryKeyword>()
    {
        public SecondaryKeyword createFromParcel(Parcel aIn) {return new SecondaryKeyword(aIn);}

        public SecondaryKeyword[] newArray(int aSize) {return new SecondaryKeyword[aSize];}
    };

    private SecondaryKeyword(Parcel aIn)
    {
        mId = aIn.readInt();
        mField = KeywordField.valueOf(aIn.readString());
        mValue = aIn.readString();
    }
}
