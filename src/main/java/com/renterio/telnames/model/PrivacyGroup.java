/*
 * Holds a privacy group for a domain: its name and id, an all-friends flag, and the list of reader
 * ids allowed to see it. Readers can be set from boxed ids, primitive ids or friend objects, and
 * each call replaces the whole list. They can be read back as boxed or primitive arrays, and the
 * group travels between components as a Parcelable.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PrivacyGroup implements Parcelable
{
    private String mDomainName = "";
    private String mGroupName = "";
    private int mId = 0;
    private boolean mAllFriends = false;
    /**
     * Field initializers run before every constructor body, including the Parcel constructor,
     * which relies on this list already existing when it calls readList.
     */
    private ArrayList<Integer> mReaders = new ArrayList<>();

    public PrivacyGroup()
    {
        mDomainName = "";
        mGroupName = "";
        mId = 0;
        mAllFriends = false;
        mReaders = new ArrayList<Integer>();
    }
    public String getDomain()
    {
        return mDomainName;
    }

    public void setDomain(String aDomain)
    {
        mDomainName = aDomain;
    }

    public String getName()
    {
        return mGroupName;
    }

    public void setName(String aName)
    {
        mGroupName = aName;
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int aId)
    {
        mId = aId;
    }

    public Integer[] getReaders()
    {
        Integer[] integers;
        if (mReaders != null && mReaders.size() > 0)
        {
            // toArray reuses this one-element array only when there is exactly one reader. With
            // more readers, it allocates a new array of the exact size.
            Integer[] content = new Integer[1];
            integers = mReaders.toArray(content);
        }
        else
            integers = new Integer[0];

        return integers;
    }

    public int[] getIntReaders()
    {
        int[] readerIds;

        if (mReaders != null && mReaders.size() > 0)
        {
            readerIds = new int[mReaders.size()];
            int i = 0;

            for (Integer reader : mReaders)
                readerIds[i++] = reader;
        }
        else
            readerIds = new int[0];

        return readerIds;
    }

    /**
     * Replaces all readers. A null array throws NullPointerException, unlike the RenterioFriend
     * overload.
     */
    public void setReaders(Integer[] aReaders)
    {
        mReaders = new ArrayList<>();

        for (Integer reader: aReaders)
            mReaders.add(reader);
    }

    public void setReaders(int[] aReaders)
    {
        mReaders = new ArrayList<>();

        for (int reader: aReaders)
            mReaders.add(reader);
    }

    /**
     * A null friends array leaves the group with no readers.
     */
    public void setReaders(RenterioFriend[] aFriends)
    {
        mReaders = new ArrayList<>();

        if(aFriends != null)
            for(RenterioFriend friend: aFriends)
                mReaders.add(friend.getId());
    }

    public boolean isReader(int aReader)
    {
        // The int is boxed and compared by value with equals, so matching ids are found even when
        // the Integer instances differ.
        return mReaders.contains(aReader);
    }

    public void setAllFriends(boolean aAllFriends)
    {
        mAllFriends = aAllFriends;
    }

    public boolean isAllFriends()
    {
        return mAllFriends;
    }

    //---------------------------- Parcelable

    public static final Parcelable.Creator<PrivacyGroup> CREATOR = new Parcelable.Creator<PrivacyGroup>()
    {
        public PrivacyGroup createFromParcel(Parcel in)
        {
            return new PrivacyGroup(in);
        }
        public PrivacyGroup[] newArray(int size)
        {
            return new PrivacyGroup[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel aOut, int aFlags)
    {
        aOut.writeString(mDomainName);
        aOut.writeString(mGroupName);
        aOut.writeInt(mId);
        // The flag is sent as a one-element boolean array, and the reading side must pass an array
        // of the same length to readBooleanArray.
        aOut.writeBooleanArray(new boolean[]{mAllFriends});
        aOut.writeList(mReaders);
    }

    public PrivacyGroup(Parcel aIn)
    {
        mDomainName = aIn.readString();
        mGroupName = aIn.readString();
        mId = aIn.readInt();
        boolean[] tmpBool = new boolean[1];
        aIn.readBooleanArray(tmpBool);
        mAllFriends = tmpBool[0];
        aIn.readList(mReaders, null);
    }

}
