/*
 * Shared abstract base for event and movie filters, adding no members.
 */
package com.jalnetec.nb.search.event.internal;

abstract class EventFilter extends VenueSearchFilter {

}
