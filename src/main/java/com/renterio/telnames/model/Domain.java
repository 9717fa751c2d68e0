package com.renterio.telnames.model;

/**
 * A domain entry of a folder list, or only the domainId of a single-domain reply (DomainParser).
 * It carries the same fields as a Folder.
 */
public class Domain extends Folder {
}
