/*
 * Converts between keywords and MoreInformation blocks in both directions, carrying over the id,
 * value and display text. Titles that are empty or equal to "ft" become free-text keywords, and
 * all others become custom keywords.
 */
package com.renterio.telnames.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreInformationHelper {

    /**
     * A null list gives an empty list. Only CUSTOM and FREE_TEXT keywords are converted, both in
     * the same way, and every other field is skipped.
     */
    public static ArrayList<MoreInformation> createFrom(List<PrimaryKeyword> keywordList){
        ArrayList<MoreInformation> moreInformation = new ArrayList<>();

        if(keywordList != null) {
            for (PrimaryKeyword k : keywordList) {
                if (k.getField() == KeywordField.CUSTOM) {
                    MoreInformation moInfo = new MoreInformation();
                    moInfo.setApiId(k.getId());
                    moInfo.setInformation(k.getValue());
                    moInfo.setTitle(k.getCustomFieldDisplayText());
                    moreInformation.add(moInfo);
                }else if (k.getField() == KeywordField.FREE_TEXT) {
                    MoreInformation moInfo = new MoreInformation();
                    moInfo.setApiId(k.getId());
                    moInfo.setInformation(k.getValue());
                    moInfo.setTitle(k.getCustomFieldDisplayText());
                    moreInformation.add(moInfo);
                }
            }
        }

        return moreInformation;
    }

    public static PrimaryKeyword createFrom(MoreInformation moreInformation){
        PrimaryKeyword keyword =  new PrimaryKeyword(KeywordField.CUSTOM);
        if(moreInformation != null) {
            // A title of "Parking" keeps the CUSTOM keyword, while null, "" or "FT" switch it to
            // FREE_TEXT, and the title is copied unchanged in every case. A null argument returns
            // the initial CUSTOM keyword with id 0 and an empty value.
            if(TextUtils.isEmpty(moreInformation.getTitle()) || moreInformation.getTitle().equalsIgnoreCase("ft"))
                keyword = new PrimaryKeyword(KeywordField.FREE_TEXT);
            keyword.setCustomFieldDisplayText(moreInformation.getTitle());
            keyword.setValue(moreInformation.getInformation());
            keyword.setId(moreInformation.getApiId());
        }
        return keyword;
    }

}
