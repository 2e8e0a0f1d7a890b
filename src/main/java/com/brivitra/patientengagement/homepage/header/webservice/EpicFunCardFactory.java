package com.brivitra.patientengagement.homepage.header.webservice;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.homepage.R;

import java.util.ArrayList;

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public final class EpicFunCardFactory {
    /**
     * Returns a new list on every call, so a caller can reorder or remove entries without
     * affecting later calls; the content is fixed and reads nothing from any session or input.
     */
    public final ArrayList<EpicFunCard> createCards() {
        ArrayList<EpicFunCard> cards = new ArrayList<>();

        // Short form takes the text, the drawable, an alt-text string resource and then a flag;
        // this flag is false for every card in this method that supplies alt text.
        cards.add(new EpicFunCard(R.string.wp_epicfun_mychart_developed_by_epic,
                R.drawable.epicfun_epic_sign, R.string.wp_epicfun_alt_text_epic_sign, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_electronic_health_record,
                R.drawable.epicfun_doctor_with_phone, R.string.wp_epicfun_alt_text_clinician, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_epic_story, R.drawable.epicfun_book,
                R.string.wp_epicfun_alt_text_epic, false));
        // Null takes the place of the alt-text resource when a card has none; the flag stays false
        // here, unlike the wait-list, linking and biometrics cards, which pass null with true.
        cards.add(new EpicFunCard(R.string.wp_epicfun_millions_of_patients,
                R.drawable.epicfun_people_in_heart_formation, null, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_mychart_country, R.drawable.epicfun_mychart_flag, null, false));
        // Long form adds a link-text resource, a URL built by string concatenation, a
        // SupportedFeature (null where none applies) and a trailing flag.
        cards.add(new EpicFunCard(R.string.wp_epicfun_share_everywhere,
                R.drawable.epicfun_share_everywhere, null,true,         R.string.wp_epicfun_link_learn_more,"epichttp://" + DeepLinkFeatureIdentifier.SHARE_EVERYWHERE.getFeatureString(),SupportedFeature.MO_SHARE_EVERYWHERE,true));
        cards.add(new EpicFunCard(R.string.wp_epicfun_madison, R.drawable.epicfun_madison_capitol,
                R.string.wp_epicfun_alt_text_capital, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_basement, R.drawable.epicfun_apartment_with_arrow,
                R.string.wp_epicfun_alt_text_apartment, false));
        // Uses the same share-everywhere target as the earlier card but passes null for the
        // SupportedFeature, so only that earlier card ties this link to a feature value.
        cards.add(new EpicFunCard(R.string.wp_epicfun_secure_data_sharing, R.drawable.epicfun_buildings_interoperability,
                null,true,R.string.wp_epicfun_link_learn_how,"epichttp://" + DeepLinkFeatureIdentifier.SHARE_EVERYWHERE.getFeatureString(),null,true));
        // This card and the care-decisions card both open the sharing-hub target, each with its
        // own link text.
        cards.add(new EpicFunCard(R.string.wp_epicfun_request_medical_record,
                R.drawable.epicfun_download_document, null,true,R.string.wp_epicfun_link_sharing_hub,"epichttp://" + DeepLinkFeatureIdentifier.SHARING_HUB.getFeatureString(),null,true));
        cards.add(new EpicFunCard(R.string.wp_epicfun_farm, R.drawable.epicfun_farm_animals, null, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_document_care_decisions,
                R.drawable.epicfun_patients_on_phones, null,true,R.string.wp_epicfun_link_plan_ahead,"epichttp://" + DeepLinkFeatureIdentifier.SHARING_HUB.getFeatureString(),null,true));
        // Passes true with no link arguments, so it uses the short form even though its flag
        // matches the linked cards.
        cards.add(new EpicFunCard(R.string.wp_epicfun_wait_list, R.drawable.epicfun_calendar, null,true));
        cards.add(new EpicFunCard(R.string.wp_epicfun_animals, R.drawable.epicfun_donkey,
                R.string.wp_epicfun_alt_text_donkey, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_midnight, R.drawable.epicfun_calf,
                R.string.wp_epicfun_alt_text_midnight, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_cowbikes, R.drawable.epicfun_bike,
                R.string.wp_epicfun_alt_text_cow_bike, false));
        // This is the only call with two trailing booleans after a null feature, so it uses a
        // nine-argument constructor that no other card here calls.
        cards.add(new EpicFunCard(R.string.wp_epicfun_ffa, R.drawable.epicfun_family, null,true,R.string.wp_epicfun_link_ffa,"epichttp://" + DeepLinkFeatureIdentifier.FAMILY_ACCESS.getFeatureString(),null,false,true));
        cards.add(new EpicFunCard(R.string.wp_epicfun_slides, R.drawable.epicfun_slide,
                R.string.wp_epicfun_alt_text_slide, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_treehouse, R.drawable.epicfun_treehouse,
                R.string.wp_epicfun_alt_text_treehouse, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_lma, R.drawable.epicfun_linking_accounts, null,true));
        cards.add(new EpicFunCard(R.string.wp_epicfun_update_health_info,
                R.drawable.epicfun_update_health_infp, null, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_global, R.drawable.epicfun_earth_with_pins, null, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_biometrics, R.drawable.epicfun_fingerprint, null,true));
        // Seven arguments with no trailing flag, the same shape as the shortcuts card; here the
        // SupportedFeature is TWO_FACTOR_OPT_IN.
        cards.add(new EpicFunCard(R.string.wp_epicfun_2fa, R.drawable.epicfun_lock, null,true,R.string.wp_epicfun_link_2fa,"epichttp://" + DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS2.getFeatureString(),SupportedFeature.TWO_FACTOR_OPT_IN));
        cards.add(new EpicFunCard(R.string.wp_epicfun_geothermal, R.drawable.epicfun_flowers,
                R.string.wp_epicfun_alt_text_flower, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_employee_owned,
                R.drawable.epicfun_cyclist_and_dog, R.string.wp_epicfun_alt_text_employee_owned, false));
        cards.add(new EpicFunCard(R.string.wp_epicfun_shortcuts, R.drawable.epicfun_edit_shortcuts, null,true,R.string.wp_epicfun_link_shortcuts,"epichttp://" + DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION.getFeatureString(),SupportedFeature.MO_SHORTCUT_PERSONALIZATION));
        cards.add(new EpicFunCard(R.string.wp_epicfun_personalize, R.drawable.epicfun_palette, null,true,R.string.wp_epicfun_link_personalize,"epichttp://" + DeepLinkFeatureIdentifier.PERSONALIZE.getFeatureString(),null,true));
        cards.add(new EpicFunCard(R.string.wp_epicfun_diversity, R.drawable.epicfun_epic_friends, null, false));

        // The returned list holds 29 cards in add order, and nothing is filtered before it is
        // returned.
        return cards;
    }

}
