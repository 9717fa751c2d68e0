/*
 * Checks that DomainImagesHelper splits one server image list into adverts and gallery images by
 * each image's display value. Both filters build new lists and leave the input's size and order
 * unchanged.
 */
package com.renterio.telnames.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DomainImagesHelperTest {

    /**
     * In the assertions below, display 1 ends up with the adverts and display 2 with the gallery.
     */
    private static DomainImage image(int apiId, int display) {
        return new DomainImage("http://host/" + apiId + ".jpg", " ", "", apiId, display, true);
    }

    @Test
    public void galleryAndAdvertsAreSplitWithoutChangingTheServerList() {
        DomainImage gallery1 = image(1, 2);
        DomainImage advert = image(2, 1);
        DomainImage gallery2 = image(3, 2);
        List<DomainImage> server = new ArrayList<DomainImage>(Arrays.asList(gallery1, advert, gallery2));

        // ProfileActivity filters the same list twice, adverts first.
        List<DomainImage> adverts = DomainImagesHelper.filterDomainImagesGetAdvert(server);
        List<DomainImage> gallery = DomainImagesHelper.filterDomainImages(server);

        assertEquals(Arrays.asList(advert), adverts);
        assertEquals(Arrays.asList(gallery1, gallery2), gallery);
        // The input must be unchanged, because the second filter reads the same list after the
        // first. If a filter removed items, the other call would see fewer.
        assertEquals(3, server.size());
        assertSame(advert, server.get(1));
    }
}
