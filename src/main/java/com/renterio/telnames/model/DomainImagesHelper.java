/*
 * Partitions image records with one shared predicate, so every record lands in exactly one of the
 * two results; the records themselves are not copied.
 */
package com.renterio.telnames.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the domain's image records into gallery images and adverts by their display preference.
 * Both return a new list and leave the given one as it is, so the same list can be filtered twice.
 */
public class DomainImagesHelper {

    /**
     * The gallery images: every record that is not an advert, in the given order.
     */
    public static List<DomainImage> filterDomainImages(List<DomainImage> aImages) {
        return filter(aImages, false);
    }

    /**
     * The adverts: the records with the advert display preference, in the given order.
     */
    public static List<DomainImage> filterDomainImagesGetAdvert(List<DomainImage> aImages) {
        return filter(aImages, true);
    }

    private static List<DomainImage> filter(List<DomainImage> aImages, boolean aAdverts) {
        List<DomainImage> result = new ArrayList<DomainImage>();
        // A null list gives an empty list instead of throwing.
        if (aImages != null) {
            for (DomainImage image : aImages) {
                // Keeps the record when its advert test matches the requested side: display 1 goes
                // to the adverts, while 2, 0 or any other value goes to the gallery.
                if ((image.getDisplay() == DomainImage.DOMAIN_IMAGE_DISPLAY_ADVERT) == aAdverts) {
                    result.add(image);
                }
            }
        }
        return result;
    }
}
