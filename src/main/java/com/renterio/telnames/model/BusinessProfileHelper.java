/*
 * Builds a BusinessProfile from a keyword list by copying the values of a fixed set of six bound
 * keyword fields.
 */
package com.renterio.telnames.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusinessProfileHelper {

    private static final List<KeywordField> sKeywordList = new CopyOnWriteArrayList<KeywordField>();

    static {
        sKeywordList.add(KeywordField.PRODUCTS_AND_SERVICES);
        sKeywordList.add(KeywordField.SERVICE_AREAS);
        sKeywordList.add(KeywordField.OPENING_HOURS);
        sKeywordList.add(KeywordField.PAYMENT_METHODS);
        sKeywordList.add(KeywordField.ASSOCIATIONS);
        sKeywordList.add(KeywordField.BIOGRAPHY);
    }

    /**
     * Returns the shared static list itself, so a caller's changes alter what every later
     * createFrom binds.
     */
    public static synchronized List<KeywordField> getBoundKeywords() {
        return sKeywordList;
    }

    public static synchronized BusinessProfile createFrom(List<PrimaryKeyword> keywordValues) {

        // Works on a copy so that the removals below leave the shared list alone.
        List<KeywordField> boundKeywords = new CopyOnWriteArrayList<KeywordField>(getBoundKeywords());
        BusinessProfile profile = new BusinessProfile();
        if (keywordValues != null) {
            for (PrimaryKeyword keyword : keywordValues) {
                for (KeywordField field : boundKeywords) {
                    if (keyword.getField() == field) {
                        profile.values.put(field, keyword.getValue());
                        // Removing the field means only the first keyword for it is copied; for
                        // example OPENING_HOURS "9-5" then "10-4" leaves "9-5". Removal inside the
                        // loop does not throw, because a CopyOnWriteArrayList iterator walks a
                        // snapshot.
                        boundKeywords.remove(field);
                    }
                }
            }
        }
        return profile;
    }

}
