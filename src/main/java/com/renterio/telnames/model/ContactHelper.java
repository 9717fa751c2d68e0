package com.renterio.telnames.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Helper class fetching contact objects from lists by predefined criteria.
 */
public class ContactHelper {

  /**
   * Returns all contacts with a known category.
   * 
   * @param allContactList
   *          All contacts in a list.
   * @return List of contact objects with known category.
   */
  public static List<Contact> getContactsWithKnownCategory(List<Contact> allContactList) {

    // Never returns null: a null input gives an empty list. The input order is kept.
    List<Contact> validContacts = new LinkedList<Contact>();

    if (allContactList != null) {
      for (Contact c : allContactList) {
        if (c.getCategory() != ContactRecordCategory.Type.UNKNOWN) {
          validContacts.add(c);
        }
      }
    }

    return validContacts;
  }

  /**
   * Returns all contacts with an unknown category.
   * 
   * @param allContactList
   *          All contacts in a list.
   * @return List of contact objects with unknown category.
   */
  public static List<Contact> getContactsWithUnknownCategory(List<Contact> allContactList) {

    List<Contact> unknownContacts = new LinkedList<Contact>();

    if (allContactList != null) {
      for (Contact c : allContactList) {
        if (c.getCategory() == ContactRecordCategory.Type.UNKNOWN) {
          unknownContacts.add(c);
        }
      }
    }

    return unknownContacts;
  }

  /**
   * Extracts the contact object with the image url.
   * 
   * @param allContactList
   *          All contacts in a list.
   * @return The last contact having a photo service key, or null.
   */
  public static Contact getImageContact(List<Contact> allContactList) {

    Contact imageContact = null;

    if (allContactList != null) {

      // The break only leaves the inner loop. All contacts are scanned, so the last contact with a
      // photo key wins.
      for (Contact c : allContactList) {

        // Each contact must have a non-null key array. The comparison with PHOTO_SSL is
        // case-sensitive.
        ContactServiceKey[] serviceKeys = c.getServiceKeys();
        for (ContactServiceKey k : serviceKeys) {
          if (k.getKey().equals(ContactServiceKey.PHOTO_SSL)) {
            imageContact = c;
            break;
          }
        }
      }
    }

    return imageContact;
  }
}
