// One person's part of the home page feed: the person's identifier, feed items and Explore More group.
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Subject {

    @SerializedName("PersonIdentifier")
    private String personIdentifier;

    @SerializedName("FeedItems")
    private List<FeedItem> feedItems;

    @SerializedName("ExploreMore")
    private ExploreMoreGroupItem exploreMoreGroupItem;

    public Subject(String personIdentifier, List<FeedItem> feedItems) {
        this.personIdentifier = personIdentifier;
        this.feedItems = feedItems;
    }

    /**
     * @return the person the subject belongs to; null means no particular person (the user's own data)
     */
    public String getPersonIdentifier() {
        return personIdentifier;
    }

    public List<FeedItem> getFeedItems() {
        if (feedItems == null) {
            feedItems = new ArrayList<>();
        }
        return feedItems;
    }

    public ExploreMoreGroupItem getExploreMoreGroupItem() {
        return exploreMoreGroupItem;
    }

    /**
     * The person of the user context this subject belongs to; the user when the subject names no person.
     */
    public IPEPerson getPerson(UserContext userContext) {
        if (userContext == null) {
            return null;
        }
        if (personIdentifier == null) {
            return userContext.getUser();
        }
        List<IPEPerson> people = userContext.getPersonList();
        if (people != null) {
            for (IPEPerson person : people) {
                if (person != null && personIdentifier.equalsIgnoreCase(person.getIdentifier())) {
                    return person;
                }
            }
        }
        return null;
    }
}
